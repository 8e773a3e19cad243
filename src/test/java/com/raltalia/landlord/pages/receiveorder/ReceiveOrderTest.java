/*
 * Drives the landlord app's demand screens through Robolectric, with a StandInServer rule around
 * each test and a landlord login before it. Each test opens TabReceiveOrderManagerActivity through
 * openDemands, finds a list row by the text it shows with row, and reads its fields with text.
 * grab and pickRoom chain the pending 国贸 demand into SelectRoomsActivity and then into that
 * screen's price popup. publishDemands and call bypass the UI: they run requests on the app's own
 * HTTP engine, so the server's data is changed before a screen loads it.
 */
package com.raltalia.landlord.pages.receiveorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.pages.receiveorder.activity.SelectRoomsActivity;
import com.raltalia.landlord.pages.receiveorder.activity.TabReceiveOrderManagerActivity;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The demands tab (抢单) against the stand-in's seed: pending 7001 (国贸, guest's price 300, fits
 * room 101 at 398), 7002 (any price and size), 7003 (three bedrooms: no online room fits);
 * completed 7004 (三里屯, taken at 250 with room 102, guest 2001). A tall screen, so that the
 * seed's rows are all laid out.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ReceiveOrderTest {
	/**
	 * The exact address text on seeded pending demand 7001; grab and several assertions find that
	 * demand's row by it.
	 */
	private static final String GUOMAO = "北京市朝阳区 国贸附近";
	/**
	 * JUnit builds a new test instance for each test, so this rule wraps every test method
	 * separately.
	 */
	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
	}

	@Test
	public void pendingAndCompletedDemandsShowTheirRowsAndTheIntro() throws Exception {
		TabReceiveOrderManagerActivity demands = openDemands();
		// row climbs from the matching TextView up to the ListView's direct child, so the field
		// lookups below stay inside this one demand.
		View pending = row(page(demands, 0), GUOMAO);
		assertEquals("待处理", text(pending, R.id.tv_order_state));
		// The seeded stay runs from 7 to 9 days after today, which is why the day count below
		// reads 2.
		assertEquals(monthDay(7), text(pending, R.id.tv_checkin));
		assertEquals(monthDay(9), text(pending, R.id.tv_checkout));
		assertEquals("2", text(pending, R.id.tv_daycount));
		assertEquals("2", text(pending, R.id.tv_bedroom));
		assertEquals("3", text(pending, R.id.tv_guest));
		assertEquals("300", text(pending, R.id.tv_day_rent));
		assertEquals("抢单", text(pending, R.id.btn_confirm_order));
		// Demand 7002 has no price or size limit: its bedrooms read 不限 and its price layout is
		// hidden rather than showing an empty value.
		View anyPrice = row(page(demands, 0), "北京市朝阳区");
		assertEquals("不限", text(anyPrice, R.id.tv_bedroom));
		assertEquals(View.GONE, anyPrice.findViewById(R.id.layout_price).getVisibility());
		View completed = row(page(demands, 1), "北京市朝阳区 三里屯");
		assertEquals("已抢单", text(completed, R.id.tv_order_state));
		// On a completed demand, tv_landlord_day_rent holds the price it was taken at, not the
		// guest's price.
		assertEquals("250", text(completed, R.id.tv_landlord_day_rent));
		assertEquals("联系房客", text(completed, R.id.btn_confirm_order));

		page(demands, 0).findViewById(R.id.tv_receiveorder_intro).performClick();
		// The intro is a PopupWindow, so it is read from the application's shadow as the most
		// recent popup rather than from the activity's views.
		PopupWindow intro = shadowOf(AppDriver.app()).getLatestPopupWindow();
		assertTrue(intro.isShowing());
		assertNotNull(AppDriver.findText(intro.getContentView(), "抢单说明"));
		intro.getContentView().findViewById(R.id.layout_close).performClick();
		assertFalse(intro.isShowing());
	}

	@Test
	public void pendingDemandsComeTwentyAPage() throws Exception {
		// 18 new demands plus the three seeded ones make 21, one more than a full page of 20.
		String[] addresses = new String[18]; // 21 pending with the seed's three
		for (int i = 0; i < addresses.length; i++) {
			addresses[i] = "北京市海淀区 " + i;
		}
		publishDemands(addresses);
		TabReceiveOrderManagerActivity demands = openDemands();
		ListView list = page(demands, 0).findViewById(R.id.lv_pull_refresh);
		// rows leaves out the header and footer, so 20 here means exactly one page of demands.
		assertEquals(20, rows(list));
		// Scrolling near the end and idling lets the footer be laid out, so its hint text can be
		// found.
		list.setSelection(list.getCount() - 2);
		AppDriver.idle(100);
		assertNotNull(AppDriver.findText(list, "查看更多"));
		// Tapping the footer loads the next page. With a single demand left, the count reaches 21
		// and the footer switches to the end-of-list hint.
		list.findViewById(R.id.refresh_listview_footer_content).performClick();
		AppDriver.settle();
		assertEquals(21, rows(list));
		list.setSelection(list.getCount() - 2);
		AppDriver.idle(100);
		assertNotNull(AppDriver.findText(list, "已经到底了"));
	}

	@Test
	public void grabbingADemandOpensTheRoomsThatFitIt() throws Exception {
		TabReceiveOrderManagerActivity demands = openDemands();
		// No online room fits the 望京 demand, so grabbing it ends in a toast, and nextStarted
		// confirms that no activity was started.
		row(page(demands, 0), "北京市朝阳区 望京").findViewById(R.id.btn_confirm_order).performClick();
		AppDriver.settle();
		assertEquals("暂无符合要求的在线房源", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());

		Activity rooms = AppDriver.follow(grab(demands));
		View screen = rooms.getWindow().getDecorView();
		assertNotNull(AppDriver.findText(screen, "选择房源"));
		// 300/晚 is the demand's guest price; 398/晚 below is room 101's own price.
		assertNotNull(AppDriver.findText(screen, "300/晚"));
		View room = row(screen, "国贸精装两居 近地铁");
		assertNotNull(AppDriver.findText(room, "精品2居"));
		assertNotNull(AppDriver.findText(room, "398/晚"));
	}

	@Test
	public void offeringTheGuestsPriceMovesTheDemandToCompleted() throws Exception {
		// Built through a controller rather than AppDriver.start, so the host can be paused,
		// resumed and handed SelectRoomsActivity's result the way Android would do on return.
		ActivityController<TabReceiveOrderManagerActivity> host = Robolectric
				.buildActivity(TabReceiveOrderManagerActivity.class, new Intent()).setup().visible();
		AppDriver.settle();
		Intent selectRooms = grab(host.get());
		host.pause();
		Activity rooms = AppDriver.follow(selectRooms);
		View popup = pickRoom(rooms);
		// The popup shows the guest's price already chosen, so confirming without edits offers 300
		// rather than the room's 398.
		assertEquals("300", text(popup, R.id.tv_shortrent_day_rent));
		assertEquals("398/晚", text(popup, R.id.tv_landlord_day_rent));
		popup.findViewById(R.id.btn_confirm_order).performClick();
		AppDriver.settle();
		assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(rooms.isFinishing());

		// Robolectric does not deliver results between separately started activities, so the
		// finished screen's code and intent are passed back by hand before resuming.
		shadowOf(host.get()).receiveResult(selectRooms, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
		host.resume();
		AppDriver.settle();
		// Handling the result moves the pager to the completed page (item 1), where the 国贸 demand
		// now shows the offered 300.
		assertEquals(1, ((ViewPager) host.get().findViewById(R.id.pager)).getCurrentItem());
		View taken = row(page(host.get(), 1), GUOMAO);
		assertEquals("300", text(taken, R.id.tv_landlord_day_rent));
		assertEquals("联系房客", text(taken, R.id.btn_confirm_order));
		assertNull(AppDriver.findText(page(host.get(), 0), GUOMAO));
	}

	@Test
	public void aCustomPriceMustLieBetweenTheGuestsAndTheRoomsPrice() throws Exception {
		Activity rooms = AppDriver.follow(grab(openDemands()));
		View popup = pickRoom(rooms);
		EditText custom = popup.findViewById(R.id.et_landlord_price);
		View confirm = popup.findViewById(R.id.btn_confirm_order);
		// The guest's price starts out chosen. Tapping its layout deselects it, so with the custom
		// field still empty there is no price to offer.
		popup.findViewById(R.id.layout_shortrent_price).performClick(); // the chosen guest's price off again
		confirm.performClick();
		assertEquals("请设置房源价格", ShadowToast.getTextOfLatestToast());

		custom.setText("500");
		confirm.performClick();
		// 500 is above the room's 398, so it is refused and the field is cleared.
		assertEquals("期望价格和原价之间", ShadowToast.getTextOfLatestToast());
		assertEquals("", custom.getText().toString());

		// The toast record is reset, so the next assertion proves that a fresh toast came from the
		// typing check, not from the click above.
		ShadowToast.reset();
		custom.setText("250");
		// No button is clicked here; 250, below the guest's 300, is refused only once the delayed
		// check runs.
		AppDriver.idle(2500); // checked a while after typing
		assertEquals("期望价格和原价之间", ShadowToast.getTextOfLatestToast());
		assertEquals("", custom.getText().toString());

		// 350 lies between 300 and 398, so the offer goes through and the rooms screen finishes.
		custom.setText("350");
		confirm.performClick();
		AppDriver.settle();
		assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(rooms.isFinishing());
	}

	@Test
	public void contactingTheGuestOfACompletedDemandOpensTheChat() throws Exception {
		TabReceiveOrderManagerActivity demands = openDemands();
		row(page(demands, 1), "北京市朝阳区 三里屯").findViewById(R.id.btn_confirm_order).performClick();
		Intent chat = AppDriver.nextStarted();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The chat's session_data target is guest 2001, who took part in the completed 三里屯 demand.
		assertEquals("2001", ((RawSessionData) chat.getSerializableExtra("session_data")).getTargetUserId());
		View screen = AppDriver.follow(chat).getWindow().getDecorView();
		// Settling after the chat opens lets it load the guest's name and the room title before
		// they are searched for.
		AppDriver.settle();
		assertNotNull(AppDriver.findText(screen, "小李"));
		assertNotNull(AppDriver.findText(screen, "三里屯阳光一居室"));
	}

	@Test
	public void theBadgeFollowsThePendingTotalAndANewDemandReloadsThePendingList() throws Exception {
		TabHostActivity tabs = AppDriver.start(TabHostActivity.class, new Intent());
		AppDriver.settle();
		TabHost tabHost = tabs.findViewById(R.id.mytabhost);
		// The badge lives in the indicator view of the tab tagged tab2, which is reached through
		// the TabHost shadow's spec.
		View badge = shadowOf(shadowOf(tabHost).getSpecByTag("tab2")).getIndicatorAsView()
				.findViewById(R.id.tv_receive_order_badge);
		assertEquals(View.VISIBLE, badge.getVisibility());

		// the pending demands all taken: the list is empty and so is the badge
		call(LandlordRequestFactory.createRoomOnOffRequest(103, 1));
		call(LandlordRequestFactory.createAcceptOrderSuccessRequest(7001, 101, 300, 1));
		call(LandlordRequestFactory.createAcceptOrderSuccessRequest(7002, 101, 398, 2));
		call(LandlordRequestFactory.createAcceptOrderSuccessRequest(7003, 103, 588, 2));
		TabReceiveOrderManagerActivity demands = openDemands();
		assertNotNull(AppDriver.findText(page(demands, 0), "暂无待处理的抢单需求"));
		assertEquals(View.GONE, badge.getVisibility());

		// The completed page is selected first, so the switch back to item 0 after the push shows
		// that the reload happens.
		AppDriver.findText(demands.getWindow().getDecorView(), "已完成").performClick();
		publishDemands("北京市海淀区 中关村");
		// A payload with pushType 3 announces a new demand; it arrives after the new 中关村 demand
		// already exists on the server.
		PushManager.getInstance().sendPayload(AppDriver.app(),
				"{\"data\":{\"pushType\":3,\"msg\":\"有新的抢单需求\"}}".getBytes(StandardCharsets.UTF_8));
		AppDriver.settle();
		assertEquals(0, ((ViewPager) demands.findViewById(R.id.pager)).getCurrentItem());
		assertNotNull(AppDriver.findText(page(demands, 0), "北京市海淀区 中关村"));
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	private static TabReceiveOrderManagerActivity openDemands() throws InterruptedException {
		// Settling after the start lets the first page requests finish before the rows are
		// searched.
		TabReceiveOrderManagerActivity demands = AppDriver.start(TabReceiveOrderManagerActivity.class, new Intent());
		AppDriver.settle();
		return demands;
	}

	/** Taps 抢单 on the pending 国贸 demand; returns the SelectRoomsActivity intent it started. */
	private static Intent grab(TabReceiveOrderManagerActivity demands) throws InterruptedException {
		row(page(demands, 0), GUOMAO).findViewById(R.id.btn_confirm_order).performClick();
		AppDriver.settle();
		Intent next = AppDriver.nextStarted();
		assertEquals(SelectRoomsActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps the one room that fits; returns the price popup's view. */
	private static View pickRoom(Activity rooms) {
		row(rooms.getWindow().getDecorView(), "国贸精装两居 近地铁").performClick();
		PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** The view of the pager's tab (0 pending, 1 completed). */
	private static View page(FragmentActivity demands, int position) {
		// Relies on the tag format FragmentPagerAdapter gives its fragments: the pager's view id,
		// then the page position.
		return demands.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
				.getView();
	}

	/** The list row showing the text. */
	private static View row(View root, String text) {
		// The text doubles as the assertion message, so a failure names the missing row.
		View view = AppDriver.findText(root, text);
		assertNotNull(text, view);
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static int rows(ListView list) {
		// ListView counts header and footer views in getCount, so both are subtracted to get
		// demand rows only.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String monthDay(int days) {
		// Renders the date as a two-digit month and a two-digit day followed by 月 and 日, matching
		// the check-in and check-out fields.
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("MM月dd日"));
	}

	/** The guest (the guest app's part) publishes demands for two nights from three days on. */
	private static void publishDemands(String... addresses) throws Exception {
		// The demand is posted under a guest account's ticket, taken from the first element of the
		// login answer's data array.
		String ticket = call(LandlordRequestFactory.createLoginRequest("guest", "guest123"))
				.getJSONArray("data").getJSONObject(0).getString("ticket");
		for (String address : addresses) {
			Map<String, Object> demand = new HashMap<>();
			demand.put("roomAddress", address);
			// LocalDate.toString gives ISO yyyy-MM-dd text for the check-in and check-out fields.
			demand.put("checkin", LocalDate.now().plusDays(3).toString());
			demand.put("checkout", LocalDate.now().plusDays(5).toString());
			call(LandlordRequestFactory.createRequest("demand", "POST", demand, ticket));
		}
	}

	/** Runs a request on the app's HTTP engine; returns the answer, failing on an error. */
	private static JSONObject call(HttpRequest request) throws Exception {
		// A one-element array lets the anonymous handler store the answer despite Java's
		// effectively-final rule for captured locals.
		Object[] answer = new Object[1];
		request.setResponseHandler(new ApiResponseHandler() {
			@Override
			public void onSuccess(Object content) {
				answer[0] = content;
			}

			@Override
			public void onFailure(Exception error) {
				answer[0] = error;
			}
		});
		request.start(LandlordApplication.getInstance().getHttpEngine());
		// Holds the main looper idle until either callback has run; assertTrue fails the test if
		// the wait gives up first.
		assertTrue(AppDriver.idleUntil(() -> answer[0] != null));
		// A failure is rethrown, so a request that errors stops the calling test at that step.
		if (answer[0] instanceof Exception) {
			throw (Exception) answer[0];
		}
		return (JSONObject) answer[0];
	}
}
