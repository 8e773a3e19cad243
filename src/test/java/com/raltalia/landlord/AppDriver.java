package com.raltalia.landlord;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiServer;

import com.raltalia.common.network.HttpEngine;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.LocalUser;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.roomlist.BaseRoomListFragment;
import com.raltalia.landlord.pages.roomlist.TabRoomListActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as a phone would in Robolectric: the server stand-in on this machine, activities
 * started from their intents, the main looper run until a condition holds.
 */
public final class AppDriver {
	private AppDriver() {
	}

	/** Starts the server stand-in on a free port and points the app's API base URL at it. */
	public static ApiServer startServer() throws Exception {
		ApiServer server = ApiServer.start(0);
		System.setProperty("api.base.url", server.getBaseUrl());
		return server;
	}

	/**
	 * Logs the landlord of the stand-in's seed in as the login screens do: POST users, the user
	 * stored, the user's data started.
	 */
	public static LocalUser logIn() throws Exception {
		JSONObject[] answer = new JSONObject[1];
		HttpRequest request = LandlordRequestFactory.createLoginRequest("landlord", "landlord123");
		request.setResponseHandler(new ApiResponseHandler() {
			@Override
			public void onSuccess(Object content) {
				answer[0] = (JSONObject) content;
			}
		});
		request.start(LandlordApplication.getInstance().getHttpEngine());
		if (!idleUntil(() -> answer[0] != null)) {
			throw new AssertionError("no answer to the login");
		}
		LocalUser user = new LocalUser(answer[0].getJSONArray("data").getJSONObject(0));
		LandlordApplication.getInstance().getUserManager().setUser(user);
		LandlordApplication.getInstance().initUserData();
		return user;
	}

	/** A network location fix with its city, as the location service reports it. */
	public static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		Bundle city = new Bundle();
		city.putString("city", "北京市");
		city.putString("citycode", "010");
		fix.setExtras(city);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle(0);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		idle(0);
		return activity;
	}

	/** Runs the main looper, moving its clock on by the given milliseconds. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper (network callbacks arrive on it) until the condition holds, at most 10 s. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(10);
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}

	/**
	 * Runs the main looper for about a second (its clock too), and on until the app's HTTP calls in
	 * flight are answered and handled, at most 10 s.
	 */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor calls;
		try {
			Field executor = HttpEngine.class.getDeclaredField("executor");
			executor.setAccessible(true);
			calls = (ThreadPoolExecutor) executor.get(LandlordApplication.getInstance().getHttpEngine());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		for (int i = 0; (i < 50 || quiet < 5) && System.currentTimeMillis() < end; i++) {
			idle(20);
			Thread.sleep(20);
			quiet = calls.getActiveCount() == 0 ? quiet + 1 : 0;
		}
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The notification the app shows under the given id, or null. */
	public static Notification notification(int id) {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id);
	}

	/** Starts the activity of an intent that the app started. */
	public static Activity follow(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return start(cls, intent);
	}

	/** Opens the room tab, taps the calendar button of the room's row and returns what it started. */
	public static Intent tapCalendarOfRow(String room) throws Exception {
		TabRoomListActivity tab = AppDriver.start(TabRoomListActivity.class, new Intent());
		ViewPager pager = tab.findViewById(R.id.pager);
		View page = ((BaseRoomListFragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
		ListView list = page.findViewById(R.id.lv_pull_refresh);
		assertTrue(AppDriver.idleUntil(() -> AppDriver.findText(list, room) != null));
		View row = AppDriver.findText(list, room);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.tv_more_cal).performClick();
		return AppDriver.nextStarted();
	}

	/** The first view under root that shows the text, or null. */
	public static View findText(View root, String text) {
		if (root instanceof TextView && root.getVisibility() == View.VISIBLE
				&& text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
