/*
 * Starts StartActivity through AppDriver and checks which activity it launches next. The first-run
 * test uses untouched preferences and sees GuideActivity straight away. The other two tests go
 * through startAfterFirstRun, which stores isFirst as false, starts the activity and idles for a
 * second before reading the next started intent, because that target appears only after the delay.
 * A prior AppDriver.logIn decides between TabLoginManagerActivity and TabHostActivity. The host is
 * then followed, and its tab specs are checked through Robolectric's shadows.
 */
package com.raltalia.landlord.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.pages.guide.GuideActivity;
import com.raltalia.landlord.pages.login.TabLoginManagerActivity;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.receiveorder.activity.TabReceiveOrderManagerActivity;
import com.raltalia.landlord.pages.roomlist.TabRoomListActivity;
import com.raltalia.landlord.pages.session.SessionListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start, as the launcher runs it: the guide on the first run, then the login screen without a
 * stored user, the tab host with its four tabs with one.
 */
@RunWith(AppTestRunner.class)
public class StartTest {
	@Rule
	public final StandInServer server = new StandInServer();

	/**
	 * Marks the first run as done before StartActivity is started, so the guide branch is skipped.
	 * commit writes synchronously, unlike apply, so the flag is already stored when the start
	 * reads the preferences.
	 */
	private Intent startAfterFirstRun() {
		LandlordApplication.getSharedPreferences().edit().putBoolean("isFirst", false).commit();
		AppDriver.start(StartActivity.class, new Intent());
		// The login screen or the tab host is started only after a delay, so the next intent is
		// read only after idling one second.
		AppDriver.idle(1000);
		return AppDriver.nextStarted();
	}

	@Test
	public void firstRunShowsTheGuide() {
		AppDriver.start(StartActivity.class, new Intent());
		// No idle is needed here: the guide's intent is already queued when start returns, unlike
		// the later targets.
		assertEquals(GuideActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void withoutStoredUserTheLoginScreenFollows() {
		assertEquals(TabLoginManagerActivity.class.getName(), startAfterFirstRun().getComponent().getClassName());
	}

	@Test
	public void withStoredUserTheTabHostOpensWithFourTabs() throws Exception {
		AppDriver.logIn();
		Intent next = startAfterFirstRun();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		TabHostActivity host = (TabHostActivity) AppDriver.follow(next);
		TabHost tabs = host.findViewById(R.id.mytabhost);
		// Robolectric's TabHost keeps the tab specs rather than views: one per section, in order
		Class<?>[] sections = { TabRoomListActivity.class, TabReceiveOrderManagerActivity.class,
				TabOrderManagerActivity.class, SessionListActivity.class };
		// Tags are 1-based, so index 0 reads "tab1" and sections[0] is the room list.
		for (int i = 0; i < sections.length; i++) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag("tab" + (i + 1));
			assertEquals(sections[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// No spec under "tab5", so the host has exactly the four tabs checked above.
		assertNull(shadowOf(tabs).getSpecByTag("tab5"));
	}
}
