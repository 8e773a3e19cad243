/*
 * Exercises a room's calendar page, reached through the room tab. It covers the month pages and
 * their price, stock and rent cells, and the toast shown when the server is gone. It also changes
 * a date range on the status page and checks the change both at once and after the calendar is
 * reopened, and it covers the bounds the status page refuses. Helpers find a date's cell across
 * all month pages, turn the date popup's wheels, and type on the page's own keyboard. The toast
 * helper reads either a plain toast or one built with the app's own view.
 */
package com.raltalia.landlord.pages.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.pages.calendar.view.DayInfoView;
import com.raltalia.landlord.pages.calendar.view.MonthView;
import com.raltalia.landlord.pages.room.detail.RoomDetailActivity;
import com.raltalia.landlord.pages.room.status.RoomStatusActivity;
import com.raltalia.landlord.utils.DateUtil;
import com.raltalia.landlord.widget.wheelview.DatePickerView;
import com.raltalia.landlord.widget.wheelview.WheelView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** A room's calendar, opened from its row in the room tab. */
@RunWith(AppTestRunner.class)
public class RoomCalendarTest {
	private static final String ROOM = "国贸精装两居 近地铁";
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy年MM月");

	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
	}

	@Test
	public void showsTheMonthsWithPriceStockAndRent() throws Exception {
		RoomDetailActivity detail = (RoomDetailActivity) AppDriver.follow(AppDriver.tapCalendarOfRow(ROOM));
		TextView title = detail.findViewById(R.id.room_title);
		// The title fills in only once the room's data arrives, so waiting for it means the cell
		// checks that follow see loaded data.
		assertTrue(AppDriver.idleUntil(() -> ROOM.contentEquals(title.getText())));
		assertEquals("精品2居", ((TextView) detail.findViewById(R.id.room_rank)).getText().toString());
		assertEquals("在线", ((TextView) detail.findViewById(R.id.room_state)).getText().toString());

		LocalDate today = LocalDate.now();
		TextView month = detail.findViewById(R.id.tv_cal_title);
		assertEquals(today.format(MONTH), month.getText().toString());
		assertEquals("今天", day(detail, today).getDayTextView().getText().toString());
		// the seed: a price of its own in 2 days, no room left in 4, not let in 6
		assertEquals("¥520", day(detail, today.plusDays(2)).getInfoTextView().getText().toString());
		assertEquals("余0套", day(detail, today.plusDays(4)).getExtraTextView().getText().toString());
		assertEquals("不出租", day(detail, today.plusDays(6)).getExtraTextView().getText().toString());
		assertEquals("余1套", day(detail, today.plusDays(7)).getExtraTextView().getText().toString());

		ViewFlipper months = detail.findViewById(R.id.ll_months_container);
		// Six month pages are built. The right arrow moves the flipper to page 1 and the title to
		// next month, and the left arrow brings both back.
		assertEquals(6, months.getChildCount());
		detail.findViewById(R.id.layout_cal_right).performClick();
		assertEquals(1, months.getDisplayedChild());
		assertEquals(today.plusMonths(1).format(MONTH), month.getText().toString());
		detail.findViewById(R.id.layout_cal_left).performClick();
		assertEquals(today.format(MONTH), month.getText().toString());
	}

	@Test
	public void aFailedCalendarShowsItsMessage() throws Exception {
		Intent open = AppDriver.tapCalendarOfRow(ROOM);
		// Stopping the server after the intent is obtained but before the page starts makes the
		// page's own calendar request fail.
		server.get().stop();
		AppDriver.follow(open);
		assertTrue(AppDriver.idleUntil(() -> "获取日历信息失败".equals(toast())));
	}

	@Test
	public void aRangeChangedOnTheStatusPageShowsInTheCalendar() throws Exception {
		Intent open = AppDriver.tapCalendarOfRow(ROOM);
		RoomDetailActivity detail = (RoomDetailActivity) AppDriver.follow(open);
		LocalDate start = LocalDate.now().plusDays(6);
		LocalDate end = start.plusDays(2);
		// Waits until a 不出租 cell appears anywhere, which shows the calendar has loaded, before
		// reading the cell six days out.
		assertTrue(AppDriver.idleUntil(() -> AppDriver.findText(detail.findViewById(R.id.calendarView), "不出租") != null));
		assertEquals("不出租", day(detail, start).getExtraTextView().getText().toString());

		// Tapping one day opens the status page with start and end both set to that date and a
		// stock of 1.
		RoomStatusActivity status = tapDay(detail, start);
		assertEquals(start.toString(), text(status, R.id.tv_startdate));
		assertEquals(start.toString(), text(status, R.id.tv_enddate));
		assertEquals("1", text(status, R.id.tv_stock));
		status.findViewById(R.id.layout_enddate).performClick();
		pickDate(end);
		assertEquals(end.toString(), text(status, R.id.tv_enddate));
		typePrice(status, "500");
		assertEquals("500", text(status, R.id.tv_price));
		// The stock wheel sits in a popup window; item 0 stands for a stock of 0, as the check
		// after the confirm tap shows.
		status.findViewById(R.id.layout_stock).performClick();
		View stockPopup = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
		((WheelView) stockPopup.findViewById(R.id.stock)).setCurrentItem(0);
		stockPopup.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("0", text(status, R.id.tv_stock));
		status.findViewById(R.id.btn_rent).performClick();
		// Submitting finishes the status page. The calendar updates only when the server answers,
		// so the next line waits for the end day's price.
		assertTrue(status.isFinishing());

		assertTrue(AppDriver.idleUntil(() -> "¥500".contentEquals(day(detail, end).getInfoTextView().getText())));
		// Every day from start to end inclusive (three days here) takes the new price and stock,
		// while the day after end keeps 余1套.
		for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
			assertEquals("¥500", day(detail, d).getInfoTextView().getText().toString());
			assertEquals("余0套", day(detail, d).getExtraTextView().getText().toString());
		}
		assertEquals("余1套", day(detail, end.plusDays(1)).getExtraTextView().getText().toString());
		// the server kept it: the calendar opened again shows the same
		RoomDetailActivity again = (RoomDetailActivity) AppDriver.follow(open);
		assertTrue(AppDriver.idleUntil(() -> day(again, start) != null
				&& "¥500".contentEquals(day(again, start).getInfoTextView().getText())));
		assertEquals("余0套", day(again, end).getExtraTextView().getText().toString());
	}

	@Test
	public void datesAndPricesOutOfBoundsAreRefused() throws Exception {
		RoomDetailActivity detail = (RoomDetailActivity) AppDriver.follow(AppDriver.tapCalendarOfRow(ROOM));
		LocalDate today = LocalDate.now();
		LocalDate day = today.plusDays(10);
		assertTrue(AppDriver.idleUntil(() -> AppDriver.findText(detail.findViewById(R.id.calendarView), "今天") != null));
		RoomStatusActivity status = tapDay(detail, day);

		status.findViewById(R.id.layout_enddate).performClick();
		// An end one day before the start is refused with a toast, and the end stays at the start
		// date.
		pickDate(day.minusDays(1));
		assertEquals("结束日期不能早于开始时间", toast());
		assertEquals(day.toString(), text(status, R.id.tv_enddate));
		shadowOf(AppDriver.app()).getLatestPopupWindow().dismiss();

		// the picker offers the calendar from the first of this month: any of its days before
		// today is refused (on the 1st there is none, and today is taken)
		status.findViewById(R.id.layout_startdate).performClick();
		LocalDate first = today.withDayOfMonth(1);
		pickDate(first);
		// For example, on the 15th the 1st lies before today and is refused, so the start stays at
		// day. On the 1st itself, the first is today and is accepted.
		if (first.isBefore(today)) {
			assertEquals("开始日期不能早于当前时间", toast());
			assertEquals(day.toString(), text(status, R.id.tv_startdate));
		} else {
			assertEquals(today.toString(), text(status, R.id.tv_startdate));
		}

		// Out-of-range prices are clamped: 59 becomes the minimum of 60 and 100000 the maximum of
		// 99999, each with its own toast.
		typePrice(status, "59");
		assertEquals("日价不能小于60元", toast());
		assertEquals("60", text(status, R.id.tv_price));
		typePrice(status, "100000");
		assertEquals("日价过高，请修改", toast());
		assertEquals("99999", text(status, R.id.tv_price));
	}

	/** The text of the latest toast, also of one with the app's own toast view. */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// When the latest toast carries a view, its text is read from that view's toast_tips
		// label; otherwise ShadowToast's recorded text is returned.
		if (toast == null || toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) toast.getView().findViewById(com.raltalia.common.R.id.toast_tips)).getText().toString();
	}

	/** Taps the day in the calendar and opens the status page it starts. */
	private static RoomStatusActivity tapDay(RoomDetailActivity detail, LocalDate date) throws Exception {
		// day() returns null before the calendar has loaded, so callers wait for the calendar
		// before tapping.
		day(detail, date).performClick();
		return (RoomStatusActivity) AppDriver.follow(AppDriver.nextStarted());
	}

	/** Turns the wheels of the date popup that is showing to the date and taps 确定. */
	private static void pickDate(LocalDate date) {
		View popup = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
		DatePickerView picker = popup.findViewById(R.id.datePickerView);
		// Index w of this array is matched against the picker's w-th child wheel, so the wheels
		// are taken to be year, month and day in that order.
		int[] values = { date.getYear(), date.getMonthValue(), date.getDayOfMonth() };
		for (int w = 0; w < 3; w++) {
			WheelView wheel = (WheelView) picker.getChildAt(w);
			for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
				// Each item is parsed as an int and compared with the wanted value; a value not on
				// the wheel leaves that wheel where it was.
				if (Integer.parseInt(wheel.getAdapter().getItem(i)) == values[w]) {
					wheel.setCurrentItem(i);
				}
			}
		}
		popup.findViewById(R.id.btn_datetime_sure).performClick();
	}

	/** Taps the price, clears it on the page's keyboard, types the digits and taps 完成. */
	private static void typePrice(RoomStatusActivity status, String digits) {
		status.findViewById(R.id.tv_price).performClick();
		View keyboard = status.findViewById(R.id.keyBoardView);
		// Taps 删除 once per character until the field is empty, so the digits typed next replace
		// the old price rather than append to it.
		while (text(status, R.id.tv_price).length() > 0) {
			AppDriver.findText(keyboard, "删除").performClick();
		}
		for (char c : digits.toCharArray()) {
			AppDriver.findText(keyboard, String.valueOf(c)).performClick();
		}
		AppDriver.findText(keyboard, "完成").performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The calendar's cell of the date, on whichever month's page it is; null before it loaded. */
	private static DayInfoView day(RoomDetailActivity detail, LocalDate date) {
		ViewFlipper months = detail.findViewById(R.id.ll_months_container);
		for (int i = 0; i < months.getChildCount(); i++) {
			for (DayInfoView cell : ((MonthView) months.getChildAt(i)).getDayInfoViews()) {
				// Only visible cells match, and the match compares LocalDate.toString() with
				// DateUtil's string for the cell, so both must produce the same form.
				if (cell.getVisibility() == View.VISIBLE
						&& date.toString().equals(DateUtil.getStringOfDate(cell.getDayItem().getDate()))) {
					return cell;
				}
			}
		}
		return null;
	}
}
