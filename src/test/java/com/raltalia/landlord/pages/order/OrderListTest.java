/*
 * Logs the landlord in, opens TabOrderManagerActivity and checks its seven state lists and the
 * actions on their rows, against the server of the StandInServer rule. Each page's
 * ListViewOrderFragment is found by the pager's fragment tag. rows gives the OrderManageItemView
 * children on screen, ids reads order ids from the adapter between headers and footers, and
 * loading checks every fragment's model. Requests are answered later, so the tests wait with
 * idleUntil and settle after taps. guestBooks and post log in as the guest over HTTP and book
 * rooms directly on the server, so new orders reach the lists without any step in the app.
 */
package com.raltalia.landlord.pages.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltalia.common.fragment.ListViewOrderFragment;
import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.OrderDetailTo;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.manager.NotificationManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.pages.order.activitys.OrderManageActivity;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.order.data.OrderListItem;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.service.MessageService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The orders tab (tab 2 of the tab host): the seven lists by state, and what the landlord does
 * from a row: accept, reject, ask for a review, contact the guest; the pending-order count.
 */
@RunWith(AppTestRunner.class)
public class OrderListTest {
	/**
	 * Tab labels in pager order: index i is page i of the pager. select and newOrderIcon find the
	 * label views by this text.
	 */
	private static final String[] TABS = { "待确认", "待付款", "待入住", "入住中", "入住完成", "待评价", "失效" };

	@Rule
	public final StandInServer server = new StandInServer();

	@Test
	public void eachTabListsTheOrdersOfItsState() throws Exception {
		TabOrderManagerActivity orders = openOrders();
		// the seed's orders of the landlord: the header counts them, each row shows its state
		String[] headers = { "待确认(1/2)", "待付款(1/1)", "待入住(1/1)", "入住中(1/1)", "入住完成(1/2)", "待评价(1/1)", "失效(1/1)" };
		// Row states match the tab labels except on the last tab, whose rows read 已失效.
		String[] states = { "待确认", "待付款", "待入住", "入住中", "入住完成", "待评价", "已失效" };
		for (int tab = 0; tab < TABS.length; tab++) {
			select(orders, tab);
			assertEquals(headers[tab], title(orders));
			// Checked first so the loop below cannot pass on an empty list.
			assertFalse(rows(orders, tab).isEmpty());
			for (OrderManageItemView row : rows(orders, tab)) {
				assertNotNull(AppDriver.findText(row, states[tab]));
			}
		}
	}

	@Test
	public void pullToRefreshShowsNewOrdersAndAFullPageLoadsMore() throws Exception {
		// 18 bookings plus the seed's 2 orders to confirm make 20, exactly one full page.
		guestBooks(18);
		TabOrderManagerActivity orders = openOrders();
		assertEquals("待确认(1/20)", title(orders));
		// ids reads the adapter, so all 20 loaded orders count, not only the rows on screen.
		assertEquals(20, ids(orders, 0).size());

		guestBooks(1);
		pullDown(list(orders, 0));
		assertTrue(AppDriver.idleUntil(() -> title(orders).equals("待确认(1/21)")));
		// The header follows the server's count (21), but the refresh reloads only the first page,
		// so the list still holds 20.
		assertEquals(20, ids(orders, 0).size());

		// a full page of 20 lets the footer at the list's end load the next one
		ListView list = list(orders, 0);
		scrollToEnd(list);
		View footer = AppDriver.findText(list, "查看更多");
		((View) footer.getParent()).performClick();
		// 21 = 20 + 1: the next page holds the one order left over, and after it the footer shows
		// that the end is reached.
		assertTrue(AppDriver.idleUntil(() -> ids(orders, 0).size() == 21));
		scrollToEnd(list);
		assertNotNull(AppDriver.findText(list, "已经到底了"));
	}

	@Test
	public void acceptingMovesTheOrderFromToConfirmToItsNewState() throws Exception {
		TabOrderManagerActivity orders = openOrders();
		// Order 5002 comes first; the seed's other order to confirm, 5001, follows it.
		assertEquals(5002L, (long) ids(orders, 0).get(0));
		rows(orders, 0).get(0).btnConfirmOrder.performClick();
		assertTrue(AppDriver.idleUntil(() -> "确认订单成功".equals(ShadowToast.getTextOfLatestToast())));
		AppDriver.settle();
		// One order left to confirm: the header drops from (1/2) to (1/1).
		assertEquals("待确认(1/1)", title(orders));
		assertFalse(ids(orders, 0).contains(5002L));

		// nothing to pay online: the order waits for the guest's check-in
		select(orders, 2);
		// The accepted order joins this list, which goes from (1/1) to (1/2).
		assertEquals("待入住(1/2)", title(orders));
		assertTrue(ids(orders, 2).contains(5002L));
	}

	@Test
	public void rejectingAsksFirstThenRemovesTheRowUntilTheEmptyViewShows() throws Exception {
		TabOrderManagerActivity orders = openOrders();
		// The icon is shown while orders wait to be confirmed.
		assertTrue(newOrderIcon(orders));
		// Always the first row: 5002 goes first, then 5001, as the list orders them.
		for (long id : new long[] { 5002, 5001 }) {
			rows(orders, 0).get(0).btnRefuseOrder.performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("拒绝该订单?", shadowOf(ask).getMessage().toString());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(AppDriver.idleUntil(() -> "拒绝订单成功".equals(ShadowToast.getTextOfLatestToast())));
			AppDriver.settle();
			assertFalse(ids(orders, 0).contains(id));
			// Cleared so the next round waits for its own success toast, not the one left from
			// this round.
			ShadowToast.reset();
		}
		assertEquals("待确认(0/0)", title(orders));
		assertTrue(AppDriver.findText(fragment(orders, 0).getView(), "不好意思,暂时没有订单,点击重新刷新").isShown());
		// the title's updates come within a second of each other, and the last one takes the icon away
		assertFalse(newOrderIcon(orders));

		select(orders, 6);
		// Both rejected orders join the seed's one invalid order: 1 + 2 = 3.
		assertEquals("失效(1/3)", title(orders));
	}

	@Test
	public void askingForAReviewMarksTheRowRequested() throws Exception {
		TabOrderManagerActivity orders = openOrders();
		select(orders, 5);
		OrderManageItemView row = rows(orders, 5).get(0);
		assertEquals("求评价", row.btnReview.getText().toString());
		row.btnReview.performClick();
		assertTrue(AppDriver.idleUntil(() -> "已经将请求评价的短信发给房客，请关注房客评价".equals(ShadowToast.getTextOfLatestToast())));
		// The row is read again, since the list may have rebuilt its views after the request.
		row = rows(orders, 5).get(0);
		assertEquals("已求评价", row.btnReview.getText().toString());
		// Not clickable any more, so a review is asked for only once per order.
		assertFalse(row.btnReview.isClickable());
	}

	@Test
	public void contactingTheGuestOpensTheChatOrTheDialler() throws Exception {
		TabOrderManagerActivity orders = openOrders();
		// an order to confirm: straight to the chat with its guest (order 5002: 小张, room 102)
		rows(orders, 0).get(0).btnContactHer.performClick();
		// assertChatWith reads the session that ChattingActivity is given.
		assertChatWith(AppDriver.nextStarted(), "2002", "小张", 102);

		// a guest staying (order 5005: 小李, room 102) with whom a conversation on room 101 exists:
		// chat there, or call
		Robolectric.buildService(MessageService.class).create();
		// The service loads the conversations; the wait ends once the session manager knows the
		// session of user 2001.
		assertTrue(AppDriver.idleUntil(() -> LandlordApplication.getInstance().getSessionManager().getSessionOfUser("2001") != null));
		select(orders, 3);
		rows(orders, 3).get(0).btnContactHer.performClick();
		// With an existing conversation, a menu offers the chat as item 0 and a call as item 1.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择聊天方式", shadowOf(menu).getTitle().toString());
		shadowOf(menu).clickOnItem(0);
		// Item 0 opens the existing conversation about room 101, not a chat about the order's room
		// 102.
		assertChatWith(AppDriver.nextStarted(), "2001", "小李", 101);

		rows(orders, 3).get(0).btnContactHer.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent dial = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Item 1 only opens the dialler with the guest's number; nothing is called.
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void pendingOrderCountFollowsTheServerFromTheLoginAndIsNotified() throws Exception {
		// the count is asked for after the login: the badge shows before the orders tab opens
		AppDriver.logIn();
		TabHostActivity host = AppDriver.start(TabHostActivity.class, new Intent());
		View badge = orderBadge(host);
		assertTrue(AppDriver.idleUntil(() -> badge.getVisibility() == View.VISIBLE));
		// The app's order manager holds the two orders to confirm, 5002 before 5001, before the
		// orders tab is opened.
		assertEquals(List.of(5002L, 5001L), managerOrderIds());
		Notification notification = AppDriver.notification(NotificationManager.ORDER_COUNT_NOTIFICATION_ID);
		// The ticker gives the count of orders to confirm, 2 here.
		assertEquals("2条待确认订单", notification.tickerText.toString());

		// every order to confirm accepted: the reload of 待确认 hides the badge
		TabOrderManagerActivity orders = AppDriver.start(TabOrderManagerActivity.class, new Intent(host, TabOrderManagerActivity.class));
		// Waits, as openOrders does, for the first list to show and every fragment to stop
		// loading.
		assertTrue(AppDriver.idleUntil(() -> title(orders).startsWith("待确认(") && !loading(orders)));
		AppDriver.settle();
		// Each accepted order leaves the list, so the first row is accepted twice and the list
		// ends empty.
		for (int i = 0; i < 2; i++) {
			rows(orders, 0).get(0).btnConfirmOrder.performClick();
			assertTrue(AppDriver.idleUntil(() -> "确认订单成功".equals(ShadowToast.getTextOfLatestToast())));
			AppDriver.settle();
			ShadowToast.reset();
		}
		assertEquals("待确认(0/0)", title(orders));
		// The badge captured on the host hides after the list's reload, with nothing done on the
		// host itself.
		assertEquals(View.GONE, badge.getVisibility());

		// a guest books: the next reload of 待确认 shows it again
		guestBooks(1);
		((View) AppDriver.findText(fragment(orders, 0).getView(), "不好意思,暂时没有订单,点击重新刷新").getParent()).performClick();
		// The tap on the empty view's parent reloads the list, which now holds the one new
		// booking.
		assertTrue(AppDriver.idleUntil(() -> title(orders).equals("待确认(1/1)")));
		assertEquals(View.VISIBLE, badge.getVisibility());

		// the notification opens the orders tab
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// Following the PendingIntent's saved intent acts as a tap on the notification; the host
		// opens on tab index 2.
		TabHostActivity opened = (TabHostActivity) AppDriver.follow(open);
		assertEquals(2, ((TabHost) opened.findViewById(R.id.mytabhost)).getCurrentTab());
	}

	@Test
	public void theOrderPageShowsEachPendingOrderOnItsRow() throws Exception {
		AppDriver.logIn();
		OrderManageActivity page = AppDriver.start(OrderManageActivity.class, new Intent());
		ListView list = page.findViewById(R.id.mygallery);
		// Waits until the adapter holds both orders to confirm.
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter().getCount() == 2));
		List<String> tenants = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			// Rows are built straight from the adapter with no view to reuse, so they do not need
			// to be on screen.
			View row = list.getAdapter().getView(i, null, list);
			tenants.add(((TextView) row.findViewById(R.id.tv_tenant_name)).getText().toString());
		}
		assertEquals(List.of("张丽", "李明"), tenants);
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** Logs the landlord in and opens the orders tab's screen as the tab host does, on 待确认. */
	private TabOrderManagerActivity openOrders() throws Exception {
		AppDriver.logIn();
		TabOrderManagerActivity orders = AppDriver.start(TabOrderManagerActivity.class,
				new Intent(AppDriver.app(), TabOrderManagerActivity.class));
		// Waits for the header of the first list and for no fragment to be loading, then runs what
		// is still queued.
		assertTrue(AppDriver.idleUntil(() -> title(orders).startsWith("待确认(") && !loading(orders)));
		AppDriver.settle();
		return orders;
	}

	/** Taps the tab's label, waits for its list. */
	private void select(TabOrderManagerActivity orders, int tab) throws Exception {
		// The label is found by its text inside the indicator and tapped like a finger would.
		AppDriver.findText(orders.findViewById(R.id.indicator), TABS[tab]).performClick();
		AppDriver.settle();
		// A tab's list may start loading only after the tap, so the wait follows the settle.
		assertTrue(AppDriver.idleUntil(() -> !loading(orders)));
	}

	private static boolean loading(TabOrderManagerActivity orders) {
		for (int tab = 0; tab < TABS.length; tab++) {
			ListViewOrderFragment<?> f = fragment(orders, tab);
			// A fragment not yet created, or without a model, counts as not loading.
			if (f != null && f.getModel() != null && f.getModel().isLoadingData()) {
				return true;
			}
		}
		return false;
	}

	/** Whether the 待确认 tab shows its new-order icon. */
	private static boolean newOrderIcon(TabOrderManagerActivity orders) {
		// Index 0 of getCompoundDrawables is the left drawable; the icon is shown when it is set.
		return ((TextView) AppDriver.findText(orders.findViewById(R.id.indicator), TABS[0])).getCompoundDrawables()[0] != null;
	}

	private static String title(TabOrderManagerActivity orders) {
		return ((TextView) orders.findViewById(R.id.mainTitle)).getText().toString();
	}

	private static ListViewOrderFragment<?> fragment(TabOrderManagerActivity orders, int tab) {
		// null for a page the pager has not created yet; the list and rows helpers assume it
		// exists.
		return (ListViewOrderFragment<?>) orders.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
	}

	private static ListView list(TabOrderManagerActivity orders, int tab) {
		return fragment(orders, tab).getListView();
	}

	/** The rows the tab's list shows. */
	private static List<OrderManageItemView> rows(TabOrderManagerActivity orders, int tab) {
		List<OrderManageItemView> rows = new ArrayList<>();
		ListView list = list(orders, tab);
		// Only children on screen count, so a long list yields just its visible rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof OrderManageItemView) {
				rows.add((OrderManageItemView) list.getChildAt(i));
			}
		}
		return rows;
	}

	/** The order ids of the tab's list, in order. */
	private static List<Long> ids(TabOrderManagerActivity orders, int tab) {
		List<Long> ids = new ArrayList<>();
		ListView list = list(orders, tab);
		// Positions from the header count up to count − footers − 1 are the adapter's items. With
		// h headers, f footers and n items, i runs from h to h + n − 1, seen or not.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((OrderListItem) list.getItemAtPosition(i)).getOrderId());
		}
		return ids;
	}

	private static void scrollToEnd(ListView list) {
		// Scrolls one list height at a time until the last position is visible.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight());
		}
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a move every 50 px from 60 to 460 (nine moves), then up at 460: a 450 px
		// pull. Event times grow with y, so the moves are spread over 500 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	private static void assertChatWith(Intent chat, String userId, String userName, long roomId) {
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The session comes as a Serializable extra under "session_data".
		RawSessionData data = (RawSessionData) chat.getSerializableExtra("session_data");
		assertEquals(userId, data.getTargetUserId());
		assertEquals(userName, data.getTargetUserName());
		assertEquals(roomId, data.getRoomId());
	}

	private static View orderBadge(TabHostActivity host) {
		TabHost tabs = host.findViewById(R.id.mytabhost);
		// Tag "tab3" is tab index 2, the orders tab.
		return shadowOf(shadowOf(tabs).getSpecByTag("tab3")).getIndicatorAsView().findViewById(R.id.tv_order_badge);
	}

	private static List<Long> managerOrderIds() {
		List<Long> ids = new ArrayList<>();
		for (OrderDetailTo order : LandlordApplication.getInstance().getOrderManager().getOrders()) {
			ids.add(order.getOrderId());
		}
		return ids;
	}

	/** The guest app (as the guest) books count stays in room 102, each an order to confirm. */
	private void guestBooks(int count) throws Exception {
		// The guest logs in first; the ticket from the first element of the reply's data array
		// signs each booking.
		JsonObject login = new JsonObject();
		login.addProperty("act", "login");
		JsonObject user = new JsonObject();
		user.addProperty("userName", "guest");
		user.addProperty("passWord", "guest123");
		login.add("user", user);
		String ticket = post("users", null, login).getAsJsonArray().get(0).getAsJsonObject().get("ticket").getAsString();
		for (int i = 0; i < count; i++) {
			JsonObject booking = new JsonObject();
			booking.addProperty("roomId", 102);
			// Each booking is one night, two days after the previous one: i = 0 books days 40–41
			// and i = 1 books days 42–43, so the stays never overlap.
			booking.addProperty("checkinDay", LocalDate.now().plusDays(40 + 2 * i).toString());
			booking.addProperty("checkoutDay", LocalDate.now().plusDays(41 + 2 * i).toString());
			post("bookorder", ticket, booking);
		}
	}

	private JsonElement post(String path, String ticket, JsonObject args) throws Exception {
		// The path is appended to the base URL of the rule's running server.
		HttpURLConnection http = (HttpURLConnection) new URL(server.get().getBaseUrl() + path).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		// The body is a form: args holds the URL-encoded JSON, and a ticket is added only when one
		// is given.
		String form = "args=" + URLEncoder.encode(args.toString(), "UTF-8")
				+ (ticket == null ? "" : "&ticket=" + URLEncoder.encode(ticket, "UTF-8"));
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			// An error field in the reply fails the test; otherwise only data is returned.
			assertNull(reply.get("error"));
			return reply.get("data");
		}
	}
}
