/*
 * Robolectric tests of the room tab, each starting logged in against a StandInServer and driving
 * TabRoomListActivity through its pager pages. The page helper reaches the fragment view behind a
 * pager position, row builds every adapter row of that page's list to find a room by name, onOff
 * presses a row's on/off button and accepts the dialog, and pull fakes a downward drag to refresh.
 * Lists and tab counts change asynchronously, so each check first waits with idleUntil.
 */
package com.raltalia.landlord.pages.roomlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.roomlist.view.RoomListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The room tab: the rooms by status, with the counts in the tab titles. */
@RunWith(AppTestRunner.class)
public class RoomListTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own server rule.
	 */
	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test opens the tab already logged in.
		AppDriver.logIn();
	}

	@Test
	public void roomsByStatusWithCountsAndPullToRefresh() throws Exception {
		TabRoomListActivity tab = AppDriver.start(TabRoomListActivity.class, new Intent());
		View root = tab.getWindow().getDecorView();
		ViewGroup online = page(tab, 0);
		// The online list fills after a request, so the test waits for a known row before it reads
		// the counts in the tab titles.
		assertTrue(AppDriver.idleUntil(() -> row(online, "国贸精装两居 近地铁") != null));
		assertNotNull(AppDriver.findText(root, "在线/2套"));
		assertNotNull(AppDriver.findText(root, "下线/1套"));
		assertNotNull(AppDriver.findText(root, "其他/1套"));
		// The row holds the room type, the price and an on/off button whose label names the
		// opposite action: an online room offers to go offline.
		View room = row(online, "国贸精装两居 近地铁");
		assertNotNull(AppDriver.findText(room, "精品2居"));
		assertNotNull(AppDriver.findText(room, "398"));
		assertNotNull(AppDriver.findText(room, "下线"));
		assertNotNull(row(online, "三里屯阳光一居室"));

		// Clicking the third title selects pager position 2; idle(0) runs the queued main-looper
		// work so the page switch takes effect.
		AppDriver.findText(root, "其他/1套").performClick();
		AppDriver.idle(0);
		ViewGroup other = page(tab, 2);
		assertTrue(AppDriver.idleUntil(() -> row(other, "后海四合院套房") != null));
		assertNotNull(AppDriver.findText(row(other, "后海四合院套房"), "审核中"));

		// room 102 goes offline elsewhere; pulling the online list shows it
		LandlordRequestFactory.createRoomOnOffRequest(102, 2).start(LandlordApplication.getInstance().getHttpEngine());
		// The on/off request is left to finish before the pull, so the changed status is on the
		// server when the list refreshes.
		AppDriver.settle();
		AppDriver.findText(root, "在线/2套").performClick();
		AppDriver.idle(0);
		// After the refresh the counts move from 2 online and 1 offline to 1 and 2, and room 102's
		// row leaves the online page.
		pull((ListView) online.findViewById(R.id.lv_pull_refresh));
		assertTrue(AppDriver.idleUntil(() -> AppDriver.findText(root, "在线/1套") != null));
		assertNotNull(AppDriver.findText(root, "下线/2套"));
		assertNull(row(online, "三里屯阳光一居室"));
	}

	@Test
	public void aRoomGoesOnlineAndBackOfflineFromItsRow() throws Exception {
		TabRoomListActivity tab = AppDriver.start(TabRoomListActivity.class, new Intent());
		View root = tab.getWindow().getDecorView();
		ViewGroup online = page(tab, 0);
		ViewGroup offline = page(tab, 1);
		// Waits on the offline page, where the room starts.
		assertTrue(AppDriver.idleUntil(() -> row(offline, "望京温馨三居 可做饭") != null));

		// Going online moves the room across: online becomes 3, and the offline page, now empty,
		// shows its empty text instead of a list.
		onOff(offline, "望京温馨三居 可做饭", "上线", "确定要上线该房源吗？");
		assertTrue(AppDriver.idleUntil(() -> row(online, "望京温馨三居 可做饭") != null));
		assertTrue(AppDriver.idleUntil(() -> AppDriver.findText(offline, "您还没有已经下线的房源") != null));
		assertNotNull(AppDriver.findText(root, "在线/3套"));
		assertNotNull(AppDriver.findText(root, "下线/0套"));

		onOff(online, "望京温馨三居 可做饭", "下线", "确定要下线该房源吗？");
		assertTrue(AppDriver.idleUntil(() -> row(offline, "望京温馨三居 可做饭") != null));
		// Going offline again puts it back, so the online count returns to 2.
		assertTrue(AppDriver.idleUntil(() -> row(online, "望京温馨三居 可做饭") == null));
		assertNotNull(AppDriver.findText(root, "在线/2套"));
	}

	/** Taps the on/off button of the room's row and confirms. */
	private static void onOff(ViewGroup page, String room, String button, String question) {
		// The row must exist here; a missing row ends in a NullPointerException rather than an
		// assertion failure.
		TextView onOff = row(page, room).findViewById(R.id.tv_on_off_line);
		assertEquals(button, onOff.getText().toString());
		onOff.performClick();
		// The latest dialog is the confirmation the click has just shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The row of the page's list that shows the room's name, scrolled to or not; null if none. */
	private static View row(ViewGroup page, String room) {
		ListView list = page.findViewById(R.id.lv_pull_refresh);
		// A list that is not shown, such as a page showing its empty text, yields null without the
		// adapter being asked. Every row is built fresh with getView(i, null, list), so rows
		// scrolled out of view are found too, and rows that are not RoomListView are skipped.
		for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row instanceof RoomListView && AppDriver.findText(row, room) != null) {
				return row;
			}
		}
		return null;
	}

	/** The view of the pager's page at position. */
	private static ViewGroup page(TabRoomListActivity tab, int position) {
		ViewPager pager = tab.findViewById(R.id.pager);
		// The pager adapter's instantiateItem gives the fragment for the position, and its root
		// view is the page.
		return (ViewGroup) ((BaseRoomListFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	/**
	 * All events share the time t: down at y=10, ten moves from 60 to 510 in 50-pixel steps, then
	 * up at 510, so the list sees a 500-pixel drag downward at x=100.
	 */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 510; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 510, 0));
	}
}
