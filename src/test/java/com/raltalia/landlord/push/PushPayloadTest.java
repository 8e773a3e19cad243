/*
 * Feeds JSON payloads through the push SDK's PushManager.sendPayload and checks the notification
 * posted under each NotificationManager id. An order (pushType 2) is dropped while nobody is
 * logged in; otherwise its notification opens OrderDetailActivity through a handling activity. A
 * demand (pushType 3) makes an open receive-order tab reload its pending list from the server. An
 * ad (pushType 4) opens its title and url in WebViewActivity. The last test flips
 * SettingActivity's switches to show that sound, vibration and finally the whole notification
 * follow the settings. Every test sends through push, which idles the main looper afterwards.
 */
package com.raltalia.landlord.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.manager.NotificationManager;
import com.raltalia.landlord.pages.order.activitys.OrderDetailActivity;
import com.raltalia.landlord.pages.receiveorder.activity.TabReceiveOrderManagerActivity;
import com.raltalia.landlord.pages.setting.SettingActivity;
import com.raltalia.landlord.push.activity.OrderDetailPushNotificationHandleActivity;
import com.raltalia.landlord.ui.WebViewActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Transparent messages handed by the push SDK to the app's receiver: their notifications and what
 * they open, the pending demands reloaded, the notification settings honoured.
 */
@RunWith(AppTestRunner.class)
public class PushPayloadTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Test
	public void newOrderNotificationOpensTheOrder() throws Exception {
		String order = "{\"data\":{\"pushType\":2,\"msg\":\"您有一个新订单\",\"oId\":\"5001\"}}";
		// nobody logged in: dropped
		push(order);
		// With no user logged in, this payload posts nothing under the order id.
		assertNull(AppDriver.notification(NotificationManager.ORDER_NOTIFICATION_ID));

		AppDriver.logIn();
		push(order);

		Notification notification = AppDriver.notification(NotificationManager.ORDER_NOTIFICATION_ID);
		assertEquals("您有一个新订单", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent reads the intent the PendingIntent wraps, so its target can be checked
		// without sending it.
		Intent handle = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(OrderDetailPushNotificationHandleActivity.class.getName(), handle.getComponent().getClassName());
		AppDriver.follow(handle);
		// Opening the handling activity removes the order notification before it starts the detail
		// page.
		assertNull(AppDriver.notification(NotificationManager.ORDER_NOTIFICATION_ID));

		Intent detail = AppDriver.nextStarted();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity page = AppDriver.follow(detail);
		// The detail page loads asynchronously; this waits for the name to appear, and the
		// assertion below is what fails on a timeout.
		AppDriver.idleUntil(() -> AppDriver.findText(page.getWindow().getDecorView(), "李明") != null);
		assertNotNull(AppDriver.findText(page.getWindow().getDecorView(), "李明"));
	}

	@Test
	public void newDemandNotificationReloadsThePendingDemands() throws Exception {
		AppDriver.logIn();
		// The tab loads its pending demands from the server once it starts.
		Activity tab = AppDriver.start(TabReceiveOrderManagerActivity.class, new Intent());
		AppDriver.idleUntil(() -> pendingDemands(tab) == 3);
		assertEquals(3, pendingDemands(tab));
		// meanwhile one of them is taken, by this landlord on another phone
		LandlordApplication.getInstance().getReceiveOrderManager().acceptOrder(7001, 101, 300, 1, null);
		// settle lets the accept call finish, so the server already holds one demand fewer when
		// the push makes the tab reload.
		AppDriver.settle();

		push("{\"data\":{\"pushType\":3,\"msg\":\"有新的求租需求\"}}");

		Notification notification = AppDriver.notification(NotificationManager.RECEIVE_ORDER_NOTIFICATION_ID);
		assertEquals("有新的求租需求", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Three pending minus the one accepted leaves two; the list only shows two if the push
		// made the tab reload.
		AppDriver.idleUntil(() -> pendingDemands(tab) == 2);
		assertEquals(2, pendingDemands(tab));
	}

	@Test
	public void adNotificationOpensItsPage() throws Exception {
		// The ad needs no login, and the title and url travel in the payload itself.
		push("{\"data\":{\"pushType\":4,\"msg\":\"春节房源推广\",\"title\":\"春节活动\",\"url\":\"http://m.lodging.example/spring\"}}");

		Notification notification = AppDriver.notification(NotificationManager.MESDSAGE_ADVERTISEMENT_NOTIFICATION_ID);
		assertEquals("春节房源推广", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Activity page = AppDriver.follow(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals(WebViewActivity.class, page.getClass());
		assertEquals("春节活动", ((TextView) page.findViewById(R.id.mainTitle)).getText().toString());
		assertEquals("http://m.lodging.example/spring", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void notificationSettingsAreHonoured() throws Exception {
		AppDriver.logIn();
		// the login's own calls (the pending-order count, which may alert too) are answered first
		AppDriver.settle();
		String order = "{\"data\":{\"pushType\":2,\"msg\":\"您有一个新订单\",\"oId\":\"5001\"}}";
		// Taken once, so the same shadow vibrator is checked after both pushes.
		Vibrator vibrator = (Vibrator) AppDriver.app().getSystemService(Context.VIBRATOR_SERVICE);
		push(order);
		// With the default settings, the order notification carries a sound and the vibrator runs.
		assertNotNull(AppDriver.notification(NotificationManager.ORDER_NOTIFICATION_ID).sound);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Cancelled so that the later isVibrating check reflects only the second push.
		vibrator.cancel();

		SettingActivity settings = AppDriver.start(SettingActivity.class, new Intent());
		settings.findViewById(R.id.msg_music).performClick();
		// These clicks switch off the sound and shake switches, which leaves push on.
		settings.findViewById(R.id.msg_shake).performClick();
		push(order);
		// The second push still notifies, but with no sound and no vibration.
		assertNull(AppDriver.notification(NotificationManager.ORDER_NOTIFICATION_ID).sound);
		assertFalse(shadowOf(vibrator).isVibrating());

		settings.findViewById(R.id.msg_push).performClick();
		push(order);
		// With push switched off as well, the order id ends up with no notification at all.
		assertNull(AppDriver.notification(NotificationManager.ORDER_NOTIFICATION_ID));
	}

	/** Hands a transparent message to the app as the push SDK does, and lets the app handle it. */
	private static void push(String payload) {
		// Asserting sendPayload's result makes a payload the SDK refuses fail here; UTF-8 bytes
		// keep the Chinese text intact.
		assertTrue(PushManager.getInstance().sendPayload(AppDriver.app(), payload.getBytes(StandardCharsets.UTF_8)));
		// idle(0) runs what the receiver posted to the main looper, so the caller's checks see the
		// handled message.
		AppDriver.idle(0);
	}

	/** The demands the pending list of the receive-order tab holds. */
	private static int pendingDemands(Activity tab) {
		ListView list = tab.findViewById(R.id.lv_pull_refresh);
		// The list wraps its adapter in a HeaderViewListAdapter, so counting the wrapped adapter
		// leaves the header and footer views out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
