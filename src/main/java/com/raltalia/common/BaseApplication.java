package com.raltalia.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.raltalia.common.network.HttpEngine;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: its context, the API configuration, the shared HttpEngine and the stack of
 * open activities.
 */
public class BaseApplication extends Application {
	protected static BaseApplication instance;
	protected static Context context;
	/**
	 * Index 0 is the top; entries are weak, so a destroyed activity can still be collected.
	 */
	private static List<WeakReference<Activity>> activityStack = new LinkedList<WeakReference<Activity>>();
	private Config config = new Config();
	private HttpEngine httpEngine = new HttpEngine();

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		context = getApplicationContext();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	public Config getConfig() {
		return config;
	}

	public HttpEngine getHttpEngine() {
		return httpEngine;
	}

	/**
	 * The API base url when the system property api.base.url is not set; it ends with "/".
	 */
	protected String getDefaultApiBaseUrl() {
		return "";
	}

	/**
	 * Called for the first activity of the process; true drops its saved state.
	 */
	public boolean showRootActivity(Activity activity) {
		return false;
	}

	public static void pushStack(Activity activity) {
		activityStack.add(0, new WeakReference<Activity>(activity));
	}

	/**
	 * Removes the activity, and any collected entries, from the stack.
	 */
	public static void popStack(Activity activity) {
		for (int idx = activityStack.size() - 1; idx >= 0; idx--) {
			Activity item = activityStack.get(idx).get();
			if (item == null || item == activity) {
				activityStack.remove(idx);
			}
		}
	}

	/**
	 * Client settings sent with every API call.
	 */
	public static class Config {
		/**
		 * The system property api.base.url, when set and non-empty, points the app at another
		 * server (e.g. a local one).
		 */
		public String getApiBaseUrl() {
			String url = System.getProperty("api.base.url");
			return TextUtils.isEmpty(url) ? instance.getDefaultApiBaseUrl() : url;
		}

		public String getClientVersion() {
			return context.getString(R.string.api_version_name);
		}

		/**
		 * The UMENG_CHANNEL meta-data of the application, "" when absent.
		 */
		public String getChannel() {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
				return channel == null ? "" : channel.toString();
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
		}

		public String getClientName() {
			return context.getPackageName();
		}
	}
}
