package com.raltalia.landlord.calendar.userschedule.model;

import com.raltalia.landlord.calendar.beans.DayItem;
import com.raltalia.landlord.calendar.beans.MonthItem;
import com.raltalia.landlord.calendar.model.CalendarBaseModel;
import com.raltalia.landlord.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Months of the date-range picker, from the current month on, with a check-in (start) and a
 * check-out (end) date. Past days can't be picked; the two dates and the days between them are
 * marked selected. The months are built in the constructor, and each change of a date re-marks
 * the days and tells the update listener.
 */
public class UserScheduleCalendarModel extends CalendarBaseModel {

	/** Months shown, the current one included. */
	private static final int MONTH_COUNT = 6;

	private Date checkinDate;
	private Date checkoutDate;
	private Date firstDayOfMonth;

	public UserScheduleCalendarModel(Date checkinDate, Date checkoutDate) {
		this.checkinDate = checkinDate;
		this.checkoutDate = checkoutDate;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		firstDayOfMonth = calendar.getTime();
		initMonthData();
	}

	public Date getCheckinDate() {
		return checkinDate;
	}

	public void setCheckinDate(Date checkinDate) {
		this.checkinDate = checkinDate;
		updateAllDayItems();
	}

	public Date getCheckoutDate() {
		return checkoutDate;
	}

	public void setCheckoutDate(Date checkoutDate) {
		this.checkoutDate = checkoutDate;
		updateAllDayItems();
	}

	@Override
	public boolean isDataLoaded() {
		// Everything is built locally, so there is nothing to load.
		return true;
	}

	/**
	 * The Sunday on or before the first day of the current month, so the first grid holds whole
	 * weeks.
	 */
	@Override
	public Date getBeginDate() {
		return addBeginDate(0);
	}

	/**
	 * The last day of the last month shown.
	 */
	@Override
	public Date getEndDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(firstDayOfMonth);
		calendar.add(Calendar.MONTH, MONTH_COUNT);
		calendar.add(Calendar.DATE, -1);
		return calendar.getTime();
	}

	/**
	 * Where the grid of the month count months after the current one starts: the Sunday on or
	 * before its first day.
	 */
	@Override
	public Date addBeginDate(int count) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(firstDayOfMonth);
		calendar.add(Calendar.MONTH, count);
		calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DAY_OF_WEEK));
		return calendar.getTime();
	}

	@Override
	public DayItem createDayItem(Date date) {
		return new DayItem(date);
	}

	@Override
	public void updateDayItemStatus(DayItem aDayItem) {
		Date date = aDayItem.getDate();
		aDayItem.setCheckinDay(DateUtil.isSameDay(date, checkinDate));
		aDayItem.setCheckoutDay(DateUtil.isSameDay(date, checkoutDate));
		if (DateUtil.compareDate(new Date(), date) > 0) {
			aDayItem.setStatus(DayItem.DayStatus.DayStatusUnSelectable);
		} else if (aDayItem.isCheckinDay() || aDayItem.isCheckoutDay()
				|| (checkinDate != null && checkoutDate != null
						&& DateUtil.compareDate(checkinDate, date) < 0 && DateUtil.compareDate(date, checkoutDate) < 0)) {
			aDayItem.setStatus(DayItem.DayStatus.DayStatusSelected);
		} else {
			aDayItem.setStatus(DayItem.DayStatus.DayStatusNormal);
		}
	}

	private void updateAllDayItems() {
		if (getMonthItems() != null) {
			for (MonthItem monthItem : getMonthItems()) {
				for (DayItem dayItem : monthItem.getDayItems()) {
					updateDayItemStatus(dayItem);
				}
			}
		}
		if (getCalendarModelUpdateListener() != null) {
			getCalendarModelUpdateListener().onCalendarDidUpdated();
		}
	}
}
