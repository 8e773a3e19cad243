/*
 * Tests RoomPriceActivity, which the price button of a room's calendar (RoomDetailActivity) opens
 * for a result. The room is found by its row through AppDriver.tapCalendarOfRow. Fields are typed
 * through the page's own key view, discounts come from wheel pickers in popups, and time discounts
 * are rows of a LinearLayout whose dates come from a calendar activity started for a result.
 * Results between these activities are handed back with receiveResult. Saved values are checked
 * both in the refetched calendar prices and by opening the page again from a new room tab.
 */
package com.raltalia.landlord.pages.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.calendar.view.DayInfoView;
import com.raltalia.landlord.pages.room.detail.RoomDetailActivity;
import com.raltalia.landlord.pages.room.price.RoomPriceActivity;
import com.raltalia.landlord.ui.DiscountWebViewActivity;
import com.raltalia.landlord.utils.DateUtil;
import com.raltalia.landlord.widget.wheelview.DiscountPickerView;
import com.raltalia.landlord.widget.wheelview.DiscountToPickerView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A room's prices and discounts, from the price button of its calendar. */
@RunWith(AppTestRunner.class)
public class RoomPriceTest {
	private static final String ROOM = "国贸精装两居 近地铁";

	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
	}

	@Test
	public void pricesAndDiscountsAreSavedAndShownAgain() throws Exception {
		RoomDetailActivity detail = openCalendar();
		ShadowActivity.IntentForResult open = openPrice(detail);
		RoomPriceActivity price = (RoomPriceActivity) AppDriver.follow(open.intent);
		// These are the seeded values for the room: day price, week and month discounts, weekend
		// days and price, and one time discount.
		assertEquals("398", text(price, R.id.tv_day_price));
		assertEquals("9.0折", text(price, R.id.tv_week_price));
		assertEquals("8.0折", text(price, R.id.tv_month_price));
		assertEquals("周五、周六", text(price, R.id.weekendTextView));
		assertEquals("458", text(price, R.id.tv_weekend_price));
		assertEquals(1, rows(price).getChildCount());
		assertEquals("8.5折", text(row(price, 0), R.id.tv_timediscount_discount));

		type(price, R.id.tv_day_price, "420");
		price.findViewById(R.id.weekendTextView).performClick();
		// The 567 option is read back later as 周五、周六、周日.
		popup().findViewById(R.id.tv_weekend_567).performClick();
		type(price, R.id.tv_weekend_price, "480");
		price.findViewById(R.id.layout_week_price).performClick();
		DiscountPickerView week = popup().findViewById(R.id.discountPickerView);
		// After saving, these wheel positions read back as 8.5折 for the week discount.
		week.wv_discountLeft.setCurrentItem(4);
		week.wv_discountRight.setCurrentItem(5);
		popup().findViewById(R.id.btn_discount_sure).performClick();
		price.findViewById(R.id.layout_month_price).performClick();
		((DiscountPickerView) popup().findViewById(R.id.discountPickerView)).wv_discountLeft.setCurrentItem(0);
		popup().findViewById(R.id.btn_discount_sure).performClick();

		// a second time discount: 7.0折 from 2 nights on, 40 to 45 days from now
		LocalDate from = LocalDate.now().plusDays(40);
		// The added row has index 1, after the seeded row at index 0.
		price.findViewById(R.id.btn_timediscount_add).performClick();
		pickDates(price, row(price, 1), from, from.plusDays(5));
		type(price, row(price, 1), R.id.et_timediscount_checkinday, "2");
		row(price, 1).findViewById(R.id.tv_timediscount_discount).performClick();
		((DiscountToPickerView) popup().findViewById(R.id.discountToPickerView)).wv_discountLeft.setCurrentItem(2);
		popup().findViewById(R.id.btn_discount_to_sure).performClick();
		assertEquals("7.0折", text(row(price, 1), R.id.tv_timediscount_discount));

		// tvButnRight saves the page. The page finishes only once the save completes, so it is
		// polled rather than checked at once.
		price.findViewById(R.id.tvButnRight).performClick();
		assertTrue(AppDriver.idleUntil(price::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(price).getResultCode());
		// Handing RESULT_OK back to the calendar makes it fetch its prices again.
		shadowOf(detail).receiveResult(open.intent, Activity.RESULT_OK, null);
		// the calendar, fetched again, has the new day and weekend prices
		LocalDate sunday = LocalDate.now().plusDays(10).with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
		assertTrue(AppDriver.idleUntil(() -> "¥480".equals(dayPrice(detail, sunday))));
		assertEquals("¥420", dayPrice(detail, sunday.plusDays(2)));

		// opened again from a fresh room tab, the page shows what the server keeps
		RoomPriceActivity again = (RoomPriceActivity) AppDriver.follow(openPrice(openCalendar()).intent);
		assertEquals("420", text(again, R.id.tv_day_price));
		assertEquals("8.5折", text(again, R.id.tv_week_price));
		assertEquals("无折扣", text(again, R.id.tv_month_price));
		assertEquals("周五、周六、周日", text(again, R.id.weekendTextView));
		assertEquals("480", text(again, R.id.tv_weekend_price));
		assertEquals(2, rows(again).getChildCount());
		DateTimeFormatter md = DateTimeFormatter.ofPattern("MM-dd");
		// Time discount dates show as month-day pairs joined by 至.
		assertEquals(from.format(md) + "至" + from.plusDays(5).format(md), text(row(again, 1), R.id.tv_timediscount_date));
		assertEquals("2", text(row(again, 1), R.id.et_timediscount_checkinday));
		assertEquals("7.0折", text(row(again, 1), R.id.tv_timediscount_discount));
	}

	@Test
	public void overlappingTimeDiscountsAndAWeekendTypeWithoutPriceAreRefused() throws Exception {
		RoomDetailActivity detail = openCalendar();
		RoomPriceActivity price = (RoomPriceActivity) AppDriver.follow(openPrice(detail).intent);
		// the seed's time discount runs 20 to 30 days from now
		price.findViewById(R.id.btn_timediscount_add).performClick();
		// The range from 25 to 35 days ahead overlaps the seeded 20 to 30, so it is refused and
		// the row keeps its date prompt.
		pickDates(price, row(price, 1), LocalDate.now().plusDays(25), LocalDate.now().plusDays(35));
		assertEquals("时段折扣的日期不能有重合", toast());
		assertEquals("请选择日期", text(row(price, 1), R.id.tv_timediscount_date));

		price.findViewById(R.id.weekendTextView).performClick();
		// Clearing the weekend and then picking 67 leaves a weekend type without a price, so
		// saving is refused and the page stays open.
		popup().findViewById(R.id.tv_weekend_clear).performClick();
		price.findViewById(R.id.weekendTextView).performClick();
		popup().findViewById(R.id.tv_weekend_67).performClick();
		price.findViewById(R.id.tvButnRight).performClick();
		assertEquals("周末特殊价不能为空", toast());
		AppDriver.settle();
		assertFalse(price.isFinishing());
	}

	@Test
	public void leavingWithoutSavingKeepsTheSavedTimeDiscount() throws Exception {
		RoomDetailActivity detail = openCalendar();
		RoomPriceActivity price = (RoomPriceActivity) AppDriver.follow(openPrice(detail).intent);
		// The seeded row's check-in nights are edited to 2, and the page is left with butnLeft
		// without saving.
		type(price, row(price, 0), R.id.et_timediscount_checkinday, "2");
		assertEquals("2", text(row(price, 0), R.id.et_timediscount_checkinday));
		price.findViewById(R.id.butnLeft).performClick();
		assertTrue(price.isFinishing());

		RoomPriceActivity again = (RoomPriceActivity) AppDriver.follow(openPrice(detail).intent);
		// Opened again from the same calendar, the row shows the seeded 3, which proves the
		// unsaved edit was not kept.
		assertEquals("3", text(row(again, 0), R.id.et_timediscount_checkinday));
	}

	@Test
	public void theDiscountExplanationOpensFromTheAppsPage() throws Exception {
		RoomPriceActivity price = (RoomPriceActivity) AppDriver.follow(openPrice(openCalendar()).intent);
		price.findViewById(R.id.tv_timediscount_intro).performClick();
		Activity intro = AppDriver.follow(AppDriver.nextStarted());
		assertEquals(DiscountWebViewActivity.class, intro.getClass());
		assertEquals("日常折扣与时段折扣", text(intro, R.id.mainTitle));
		WebView page = intro.findViewById(R.id.webview);
		// The web view loads the bundled asset, and the asset itself is then read to check its
		// content.
		assertEquals("file:///android_asset/discount_intro.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream html = intro.getAssets().open("discount_intro.html")) {
			assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("时段折扣"));
		}
	}

	/** Opens a new room tab and the calendar of the room from its row, and waits for the calendar. */
	private static RoomDetailActivity openCalendar() throws Exception {
		RoomDetailActivity detail = (RoomDetailActivity) AppDriver.follow(AppDriver.tapCalendarOfRow(ROOM));
		// Waiting for 今天 in the calendar view means the calendar has been laid out, so its day
		// cells can be found.
		assertTrue(AppDriver.idleUntil(() -> AppDriver.findText(detail.findViewById(R.id.calendarView), "今天") != null));
		return detail;
	}

	private static ShadowActivity.IntentForResult openPrice(RoomDetailActivity detail) {
		detail.findViewById(R.id.bt_price_discount).performClick();
		// Returns both the intent and its request code, so the result can later be delivered to
		// this same request.
		return shadowOf(detail).getNextStartedActivityForResult();
	}

	/** Picks the row's dates in the date-range calendar it opens and hands the result back. */
	private static void pickDates(RoomPriceActivity price, View row, LocalDate start, LocalDate end) throws Exception {
		// The calendar finishes after the second tap, and its result is passed back by hand so the
		// row takes the dates.
		row.findViewById(R.id.layout_timediscount_date).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(price).getNextStartedActivityForResult();
		Activity calendar = AppDriver.follow(pick.intent);
		View root = calendar.getWindow().getDecorView();
		cell(root, start).performClick();
		cell(root, end).performClick();
		assertTrue(calendar.isFinishing());
		shadowOf(price).receiveResult(pick.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
	}

	private static DayInfoView cell(View view, LocalDate date) {
		// A depth-first search for a visible DayInfoView. It matches only when
		// DateUtil.getStringOfDate yields the same yyyy-MM-dd text that LocalDate.toString gives.
		if (view instanceof DayInfoView && view.getVisibility() == View.VISIBLE && ((DayInfoView) view).getDayItem() != null
				&& date.toString().equals(DateUtil.getStringOfDate(((DayInfoView) view).getDayItem().getDate()))) {
			return (DayInfoView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				DayInfoView found = cell(((ViewGroup) view).getChildAt(i), date);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String dayPrice(RoomDetailActivity detail, LocalDate date) {
		View cell = cell(detail.findViewById(R.id.calendarView), date);
		// Null when the cell is not laid out yet, so idleUntil keeps polling instead of failing.
		return cell == null ? null : ((DayInfoView) cell).getInfoTextView().getText().toString();
	}

	/** Taps the field, clears it on the page's keyboard, types the digits and taps 完成. */
	private static void type(RoomPriceActivity price, int field, String digits) {
		type(price, price.getWindow().getDecorView(), field, digits);
	}

	private static void type(RoomPriceActivity price, View parent, int field, String digits) {
		TextView et = parent.findViewById(field);
		et.performClick();
		View keyboard = price.findViewById(R.id.keyBoardView);
		// The key view's 删除 is tapped until the field is empty, so the typed digits replace the
		// old value instead of being appended.
		while (et.getText().length() > 0) {
			AppDriver.findText(keyboard, "删除").performClick();
		}
		for (char c : digits.toCharArray()) {
			AppDriver.findText(keyboard, String.valueOf(c)).performClick();
		}
		AppDriver.findText(keyboard, "完成").performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static View popup() {
		// Popups are tracked on the application's shadow, so this returns the one opened most
		// recently.
		return shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
	}

	private static LinearLayout rows(RoomPriceActivity price) {
		return price.findViewById(R.id.layout_timediscount);
	}

	private static View row(RoomPriceActivity price, int index) {
		return rows(price).getChildAt(index);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
