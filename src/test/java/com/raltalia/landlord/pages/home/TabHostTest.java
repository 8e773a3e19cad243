/*
 * Checks TabHostActivity's tab badges and its tab selection, with a user logged in before each
 * test. Badges are reached through Robolectric shadows: the TabHost shadow gives the spec by its
 * tag, and the spec's shadow gives the indicator view that holds the badge. The badge test waits
 * for each badge in turn, creates MessageService so unread messages arrive, then opens
 * SessionListActivity and the first conversation to clear the message badge. The tab test builds
 * the activity with a state_flag extra, then delivers a second one through newIntent.
 */
package com.raltalia.landlord.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.pages.session.SessionListActivity;
import com.raltalia.landlord.service.MessageService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The tab host: the badges of pending demands, pending orders and unread messages, and the tab
 * given by state_flag.
 */
@RunWith(AppTestRunner.class)
public class TabHostTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
	}

	@Test
	public void badgesFollowPendingDemandsOrdersAndUnreadMessages() throws Exception {
		TabHostActivity host = AppDriver.start(TabHostActivity.class, new Intent());
		View demands = badge(host, 1, R.id.tv_receive_order_badge);
		View orders = badge(host, 2, R.id.tv_order_badge);
		View messages = badge(host, 3, R.id.tv_message_badge);
		// The counts arrive after the host starts, so each badge is polled until it shows.
		assertTrue(AppDriver.idleUntil(() -> demands.getVisibility() == View.VISIBLE));

		assertTrue(AppDriver.idleUntil(() -> orders.getVisibility() == View.VISIBLE));

		// The message badge depends on MessageService, which the test creates itself; the other
		// two badges need no service.
		Robolectric.buildService(MessageService.class).create();
		assertTrue(AppDriver.idleUntil(() -> messages.getVisibility() == View.VISIBLE));

		// reading the guest's messages (tab 3, the conversation's row) clears the unread badge
		SessionListActivity sessions = AppDriver.start(SessionListActivity.class, new Intent(host, SessionListActivity.class));
		ListView list = sessions.findViewById(R.id.listview);
		// The position skips the list's header views, so the tap lands on the first conversation
		// row.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		AppDriver.follow(AppDriver.nextStarted());
		// The badge view was captured on the running host, so the cleared state is read from the
		// same view.
		assertEquals(View.GONE, messages.getVisibility());
	}

	@Test
	public void stateFlagOpensTheGivenTab() {
		Intent orders = new Intent(AppDriver.app(), TabHostActivity.class).putExtra("state_flag", 2);
		ActivityController<TabHostActivity> controller = Robolectric.buildActivity(TabHostActivity.class, orders).setup();
		TabHost tabs = controller.get().findViewById(R.id.mytabhost);
		// state_flag is a 0-based tab index: 2 is the orders tab, whose spec the badge helper
		// finds as "tab3".
		assertEquals(2, tabs.getCurrentTab());

		// a notification's intent reaches the running tab host
		controller.newIntent(new Intent(AppDriver.app(), TabHostActivity.class).putExtra("state_flag", 3));
		// newIntent reaches the host already running and switches its tab without recreating the
		// activity.
		assertEquals(3, tabs.getCurrentTab());
	}

	/** The badge on the indicator of the tab at the given index. */
	private static View badge(TabHostActivity host, int index, int id) {
		TabHost tabs = host.findViewById(R.id.mytabhost);
		// index is 0-based but tags are 1-based: index 1 gives "tab2", the demands tab.
		return shadowOf(shadowOf(tabs).getSpecByTag("tab" + (index + 1))).getIndicatorAsView().findViewById(id);
	}
}
