/*
 * A two-tab screen of order lists, pending and completed, shown in a ViewPager with a tab
 * indicator. It registers with the ReceiveOrderManager in onCreate and unregisters in onDestroy; a
 * new order list switches the pager to the first tab. Each resume reloads the pending list and
 * returns to the first tab, unless an activity result has just chosen a tab. Back must be pressed
 * twice within 2.5 seconds to leave. Touch events are offered to registered listeners before
 * normal dispatch.
 */
package com.raltalia.landlord.pages.receiveorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.common.fragment.ListViewOrderFragment;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.manager.ReceiveOrderManager;
import com.raltalia.landlord.pages.receiveorder.data.ReceiveOrderCompletedModel;
import com.raltalia.landlord.pages.receiveorder.data.ReceiveOrderToDoConfirmModel;
import com.raltalia.landlord.pages.receiveorder.fragment.ReceiveOrderCompletedFragment;
import com.raltalia.landlord.pages.receiveorder.fragment.ReceiveOrderToDoConfirmFragment;
import com.raltalia.landlord.utils.Utils;
import com.raltalia.landlord.widget.viewpageindicator.IconPagerAdapter;
import com.raltalia.landlord.widget.viewpageindicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TabReceiveOrderManagerActivity extends FragmentActivity {
	
	/**
	 * Serves as the request code checked in onActivityResult and as the default tab index read
	 * from the result.
	 */
	public final static int TAB_INTENT_STATE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_order_tab_manager_fragment);
		// Paired with popStack in onDestroy.
		LandlordApplication.pushStack(this);

		TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(
				getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		tvTitle = (TextView) findViewById(R.id.mainTitle);
		tvTitle.setText("抢单");
		ivToDoConfirm = (ImageView) findViewById(R.id.iv_todoComfirm);
		ivToDoConfirm.setVisibility(View.INVISIBLE);
		// Paired with the removal in onDestroy, so the manager stops calling back once the
		// activity is gone.
		LandlordApplication.getInstance().getReceiveOrderManager().addOrderListUpdateListener(receiveOrderListUpdateListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LandlordApplication.popStack(this);
		LandlordApplication.getInstance().getReceiveOrderManager().removeOrderListUpdateListener(receiveOrderListUpdateListener);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Creates a new fragment and keeps a reference to it, which onResume uses for the pending
		 * list. getCount is 2, so only positions 0 and 1 are requested.
		 */
		@Override
		public Fragment getItem(int position) {
			ListViewOrderFragment fragment = null;
			switch (position) {
			case 0:
				toDoConfirmFragment = new ReceiveOrderToDoConfirmFragment(
						new ReceiveOrderToDoConfirmModel());
				fragment = toDoConfirmFragment;
				break;
			case 1:
				completedFragment = new ReceiveOrderCompletedFragment(
						new ReceiveOrderCompletedModel());
				fragment = completedFragment;
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the two titles.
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

		/**
		 * The body is empty and super is not called, so pages are not detached when they leave the
		 * pager's window.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

	}

	private static final String[] TITLE = new String[] { "待处理", "已完成" };
	private TabPageIndicator indicator;
	private TextView tvTitle;
	private ImageView ivToDoConfirm;
	private int currentIndex = 0;
	private boolean showToDoConfirm = false;
	private boolean fromSelectTooms = false;
	
	/**
	 * Title changes apply only when the reporting tab matches currentIndex.
	 */
	private class UpdateOrderTitleImpl implements UpdateOrderTitleListener {
		@Override
		public void updateOrderTitle(int orderTab, String title) {

			if (currentIndex == orderTab)
				tvTitle.setText(title);
		}

		@Override
		public void initOrderTitle(int orderTab, String title) {

			if (currentIndex == orderTab)
				tvTitle.setText(title);
		}

		@Override
		public void showToDoConfirmOrderNewFlag(boolean show) {
			// The new-order flag uses INVISIBLE rather than GONE, so the header layout does not
			// shift.
			showToDoConfirm = show;
			if (showToDoConfirm) {
				ivToDoConfirm.setVisibility(View.VISIBLE);
			} else {
				ivToDoConfirm.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void showToDoCommentOrderNewFlag(boolean show) {
		}

		@Override
		public void switchToIndex(int index) {
			indicator.setCurrentItem(index);
		}
	}

	public interface UpdateOrderTitleListener {
		void initOrderTitle(int orderTab, String title);

		void showToDoCommentOrderNewFlag(boolean show);

		void showToDoConfirmOrderNewFlag(boolean show);

		void switchToIndex(int index);

		void updateOrderTitle(int orderTab, String title);
	}

	private class ReceiveOrderListUpdateListener implements
			ReceiveOrderManager.OnReceiveOrderListUpdateListener {

		@Override
		public void onReceiveOrderListUpdateCompleted(int newOrderCount) {
			
		}

		/**
		 * When a new order list arrives, the pager jumps to the pending tab.
		 */
		@Override
		public void onNewReceiveOrderListUpdate() {
			
			indicator.setCurrentItem(0);
		}
	}

	private ReceiveOrderListUpdateListener receiveOrderListUpdateListener = new ReceiveOrderListUpdateListener();
	private ReceiveOrderToDoConfirmFragment toDoConfirmFragment;
	private ReceiveOrderCompletedFragment completedFragment;
	boolean exit = false;

	/**
	 * The first press shows a toast and arms exit. A second press within 2500 ms resets the total
	 * order count to 0 and finishes.
	 */
	@Override
	public void onBackPressed() {
		if (exit) {
			super.onBackPressed();
			LandlordApplication.getInstance().getOrderManager().resetTotalOrder(0);
			finish();
		} else {
			confirmExit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK gets the same double-press handling and returns true to consume the key. Other keys
		// go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exit) {
				LandlordApplication.getInstance().getOrderManager().resetTotalOrder(0);
				finish();

			} else {
				confirmExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Arms exit for 2500 ms, after which a posted Runnable clears it. Presses after that start
	 * over.
	 */
	public void confirmExit() {
		Utils.showToast(this, R.string.msg_exit_message);
		exit = true;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				exit = false;
			}
		}, 2500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟页面统计
		MobclickAgent.onEvent(this, "orders_management");
		MobclickAgent.onPageStart("TabReceiveOrderManagerActivity");
		MobclickAgent.onResume(this);
		// Cancels and reloads the pending list only when it is not already loading, so a load in
		// progress is not interrupted.
		if (toDoConfirmFragment != null) {
			if(!toDoConfirmFragment.getModel().isLoadingData()){
				toDoConfirmFragment.getModel().cancelLoad();
				toDoConfirmFragment.reload();
			}
		}
		// onActivityResult runs before onResume, so its tab choice survives exactly one resume
		// before the flag clears.
		if (!fromSelectTooms)
			indicator.setCurrentItem(0);
		else
			fromSelectTooms = false;
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TabReceiveOrderManagerActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAB_INTENT_STATE && resultCode == Activity.RESULT_OK) {

			// Reads "receive_state" from the result, defaulting to tab 0. This requires a non-null
			// Intent with RESULT_OK.
			indicator.setCurrentItem(data.getIntExtra("receive_state",
					TAB_INTENT_STATE));
			fromSelectTooms = true;
		}
	}
	
	/**
	 * Initial capacity is 10. Registration order is the order in which listeners are called.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(
			10);

	public interface MyOnTouchListener {
		public boolean dispatchTouchEvent(MotionEvent ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener sees each event first. Their return values are ignored, and normal
		// dispatch always follows.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}
}
