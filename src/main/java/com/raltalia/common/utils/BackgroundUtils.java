package com.raltalia.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.raltalia.common.BaseApplication;

/**
 * Tracks whether the app is in the foreground, i.e. has a started activity, and broadcasts
 * APP_ENTER_FOREGROUND_BROADCAST / APP_ENTER_BACKGROUND_BROADCAST when that changes. Every
 * activity is counted through the application's lifecycle callbacks, from the time the instance
 * is created.
 */
public class BackgroundUtils {
	public static final String APP_ENTER_BACKGROUND_BROADCAST = "APP_ENTER_BACKGROUND_BROADCAST";
	public static final String APP_ENTER_FOREGROUND_BROADCAST = "APP_ENTER_FOREGROUND_BROADCAST";
	private static BackgroundUtils instance;
	private static Logger logger = new Logger(BackgroundUtils.class);
	private int startedActivities = 0;
	private boolean isForeground = false;

	public static synchronized BackgroundUtils getInstance() {
		if (instance == null) {
			instance = new BackgroundUtils();
		}
		return instance;
	}

	private BackgroundUtils() {
		BaseApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
				dealAppRunState(activity.getClass().getSimpleName(), true);
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
				dealAppRunState();
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * An activity (named for the log) is starting: the app is in the foreground.
	 */
	public void dealAppRunState(String name, boolean foreground) {
		logger.i("%s foreground:%s", name, foreground);
		setForeground(foreground);
	}

	/**
	 * An activity is stopping: the app is in the background once no activity is started.
	 */
	public void dealAppRunState() {
		setForeground(startedActivities > 0);
	}

	public boolean isAppOnForeground() {
		return isForeground;
	}

	private void setForeground(boolean foreground) {
		if (isForeground != foreground) {
			isForeground = foreground;
			BaseApplication.getContext().sendBroadcast(new Intent(foreground ? APP_ENTER_FOREGROUND_BROADCAST
					: APP_ENTER_BACKGROUND_BROADCAST));
		}
	}
}
