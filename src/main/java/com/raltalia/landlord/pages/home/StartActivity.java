/*
 * Splash screen that sends a first launch to GuideActivity at once and otherwise waits one second,
 * starts DownloadService, and opens the login screen or TabHostActivity depending on whether a
 * user is loaded. It registers itself on the application's activity stack when created and removes
 * itself when destroyed.
 */
package com.raltalia.landlord.pages.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.pages.guide.GuideActivity;
import com.raltalia.landlord.service.DownloadService;
import com.raltalia.landlord.utils.BaseActivity;
import com.raltalia.landlord.utils.IntentUtils;

public class StartActivity extends BaseActivity
{
	private Logger logger = new Logger(StartActivity.class);

	// 延迟一秒
	private final int SPLASH_DISPLAY_LENGHT = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page);
		LandlordApplication.pushStack(this);

		// Defaults to true, so the guide shows until GuideActivity has stored false.
		boolean isFirst = LandlordApplication.getSharedPreferences().getBoolean("isFirst", true);
		if (isFirst)
		{
			Intent intent = new Intent(StartActivity.this, GuideActivity.class);
			startActivity(intent);
			// Finishing keeps the splash screen off the back stack.
			finish();
		}
		else
		{
			// 延迟展示进入下个界面
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Intent downloadService = new Intent(StartActivity.this,DownloadService.class);
					startService(downloadService);
					// 获取到用户信息,没有跳登陆界面
					if (LandlordApplication.getInstance().getUserManager().getUser() == null)
					{
						logger.i("开启start activity");
						IntentUtils.showLoginActivity(StartActivity.this);
					}
					else
					{
						logger.i("开启home activity");
						Intent intent = new Intent(StartActivity.this, TabHostActivity.class);// 跳转到主页面
						startActivity(intent);// 跳转到主Activity
					}
					StartActivity.this.finish();
				}
			}, SPLASH_DISPLAY_LENGHT);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Balances the pushStack call made in onCreate.
		LandlordApplication.popStack(this);
	}
}
