package com.raltalia.landlord.pages.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.utils.BaseActivity;
import com.raltalia.landlord.widget.viewpageindicator.IconPagerAdapter;
import com.raltalia.landlord.widget.viewpageindicator.TabPageIndicator;

/**
 * Login screen: the account form and the mobile/SMS-code form as two tabs of a ViewPager driven by
 * a TabPageIndicator. Each form opens the home tabs and finishes this activity itself after a
 * successful login. With a stored user the forms are skipped and the home tabs open at once.
 */
public class TabLoginManagerActivity extends BaseActivity {

	private static final String[] TITLE = new String[] { "账号登录", "手机登录" };
	private TabPageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_tab_manager);
		// pushStack runs before the early finish below, so the matching popStack in onDestroy
		// still pairs with it.
		LandlordApplication.pushStack(this);

		// An existing stored user skips the forms and goes straight to the home tabs.
		if (LandlordApplication.getInstance().getUserManager().getUser() != null) {
			Intent intent = new Intent(this, TabHostActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		TextView tvTitle = (TextView) findViewById(R.id.mainTitle);
		tvTitle.setText("登录");

		TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first display.
		LandlordApplication.getInstance().getNotificationManager().clearAllNotifications();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LandlordApplication.popStack(this);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Page 0 is the account form, page 1 the mobile form.
		 */
		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new AccountLoginFragment();
			}
			return new MobileLoginFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}
	}

	/**
	 * Set by the first Back press and cleared 2500 ms later. A second Back press inside that
	 * window closes the activity.
	 */
	boolean exit = false;

	/**
	 * 两次返回键退出activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exit) {
				finish();
				return super.onKeyDown(keyCode, event);
			}
			confirmExit();
			// The first Back press is consumed so the activity stays open while the prompt shows.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 退出确认提示
	 */
	public void confirmExit() {
		Toast.makeText(this, R.string.msg_exit_message, Toast.LENGTH_LONG).show();
		exit = true;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				exit = false;
			}
		}, 2500);
	}
}
