/*
 * Splits a date range into a list of month items, each holding the day items from one stretch of
 * days, and notifies a listener when the calendar changes. initMonthData walks day by day from
 * getBeginDate to getEndDate. It builds day items through createDayItem and updateDayItemStatus
 * and closes a month whenever shouldCreateNewMonthForDayItem says so. The date and day hooks
 * return null or do nothing here, so initMonthData needs them to produce real dates and day items.
 * The month counter starts from getBeginMonth, which is computed once and cached.
 */
package com.raltalia.landlord.calendar.model;

import com.raltalia.common.model.HttpRequestModel;
import com.raltalia.landlord.calendar.beans.DayItem;
import com.raltalia.landlord.calendar.beans.MonthItem;
import com.raltalia.landlord.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarBaseModel extends HttpRequestModel {

	public interface CalendarModelUpdateListener {
		public void onCalendarDidUpdated();
	}

	/**
	 * 0 means not computed yet; getBeginMonth fills it in on first use and keeps it.
	 */
	private int beginMonth = 0;
	private ArrayList<MonthItem> monthItems;
	private CalendarModelUpdateListener calendarModelUpdateListener;

	public ArrayList<MonthItem> getMonthItems() {
		return monthItems;
	}

	/**
	 * initMonthData passes this straight to Calendar.setTime and compareDate, so it needs a
	 * non-null start date.
	 */
	public Date getBeginDate() {
		return null;
	}
	
	public Date getEndDate() {
		return null;
	}
	
	/**
	 * initMonthData calls this after each month split, with count 1, 2, 3 and so on, and continues
	 * the walk from the date it returns.
	 */
	public Date addBeginDate(int count) {
		return null;
	}

	public CalendarModelUpdateListener getCalendarModelUpdateListener() {
		return calendarModelUpdateListener;
	}
	public void setCalendarModelUpdateListener(CalendarModelUpdateListener calendarModelUpdateListener) {
		this.calendarModelUpdateListener = calendarModelUpdateListener;
	}

	
	// Create MonthItem
	public MonthItem createMonthItem(int month, ArrayList<DayItem> dayItems) {
		MonthItem aMonthItem = new MonthItem();
		// month:1-12
		aMonthItem.setMonth(month);
		aMonthItem.setDayItems(dayItems);
		return aMonthItem;
	}

	/**
	 * initMonthData calls methods on the result right away, so it must not return null there.
	 */
	public DayItem createDayItem(Date date) {
		return null;
	}

	
	public void updateDayItemStatus(DayItem aDayItem) {
	}


	// Helpers
	public int getIndexOfMonthItemContainsDate(Date date) {
		// Returns the first month whose first-to-last day range includes the date, or -1. Each
		// month item must have at least one day item, because index 0 and size-1 are read without
		// a check.
		for (int i = 0; i < monthItems.size(); i++) {
			MonthItem aMonthItem = monthItems.get(i);
			DayItem firstDayItem = aMonthItem.getDayItems().get(0);
			DayItem lastDayItem = aMonthItem.getDayItems().get(aMonthItem.getDayItems().size()-1);
			if (DateUtil.compareDate(firstDayItem.getDate(), date) <= 0 && DateUtil.compareDate(lastDayItem.getDate(), date) >= 0) {
				return i;
			}
		}
		return -1;
	}

	public void initMonthData() {
		monthItems = new ArrayList<MonthItem>();
		
		Date aDate = getBeginDate();
		Date lastDate = getEndDate();
		int currentMonth;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(aDate);
		currentMonth = getBeginMonth();
		// Holds the days of the month being built; it is handed to createMonthItem and then
		// replaced, not cleared.
		ArrayList<DayItem> dayItems = new ArrayList<DayItem>(31);
		int numbers = 1;
		while (DateUtil.compareDate(aDate,lastDate) <= 0) {
			DayItem aDayItem = createDayItem(aDate);
			// Wraps the running counter into 1 to 12. For example, currentMonth 13 gives (12 % 12)
			// + 1 = 1, and 14 gives 2.
			aDayItem.setMonth((currentMonth - 1) % 12 + 1);
			if (shouldCreateNewMonthForDayItem(aDayItem, dayItems)) {

				// Closes the month with the days gathered so far, then starts the next month on
				// the date from addBeginDate instead of the day that triggered the split.
				MonthItem aMonthItem = createMonthItem((currentMonth - 1) % 12 + 1, dayItems);
				monthItems.add(aMonthItem);

				dayItems = new ArrayList<DayItem>(31);
				currentMonth++;
					aDate = addBeginDate(numbers);
					numbers++;
					calendar.setTime(aDate);

					aDayItem = createDayItem(aDate);
					aDayItem.setMonth((currentMonth - 1) % 12 + 1);
			}

			updateDayItemStatus(aDayItem);

			dayItems.add(aDayItem);

			// The next day is counted from aDate, which after a split is the date from
			// addBeginDate.
			calendar.add(Calendar.DATE, 1);
			aDate = calendar.getTime();
		}

		// The days still pending after the loop always form one more month, so the list is never
		// empty. If only one month exists, it gets both flags.
		MonthItem aMonthItem = createMonthItem((currentMonth - 1) % 12 + 1,
				dayItems);
		monthItems.add(aMonthItem);
		MonthItem firstMonthItem = monthItems.get(0);
		firstMonthItem.setFirstMonthItem(true);
		MonthItem lastMonthItem = monthItems.get(monthItems.size() - 1);
		lastMonthItem.setLastMonthItem(true);
	}

	protected int getBeginMonth() {
		if (beginMonth == 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(getBeginDate());
			// add 10 days to deal with currentMonth
			calendar.add(Calendar.DAY_OF_MONTH, 10);
			// Example: a begin date of 28 January plus 10 days is 7 February, so beginMonth is 2.
			beginMonth = calendar.get(Calendar.MONTH) + 1;
		}
		return beginMonth;
	}

	protected boolean shouldCreateNewMonthForDayItem(DayItem aDayItem,
			ArrayList<DayItem> dayItems) {
		// A new month starts only after more than 20 days have been gathered, on a day whose
		// day-of-week value is 1 and whose day of month is 7 or lower.
		return dayItems.size() > 20 && aDayItem.getDayOfWeek() == 1
				&& aDayItem.getDayOfMonth() <= 7;
	}

}
