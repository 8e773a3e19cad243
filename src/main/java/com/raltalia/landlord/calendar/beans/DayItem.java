package com.raltalia.landlord.calendar.beans;

import java.util.Calendar;
import java.util.Date;

/**
 * One day cell of a month grid. month is the 1-12 month of the grid the cell belongs to, which
 * differs from the date's own month for the leading and trailing days of a grid.
 */
public class DayItem {

	public enum DayStatus {
		DayStatusNormal, DayStatusSelected, DayStatusUnSelectable
	}

	private Date date;
	private int month;
	private DayStatus status = DayStatus.DayStatusNormal;
	private boolean isCheckinDay;
	private boolean isCheckoutDay;

	public DayItem(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	/**
	 * Calendar.DAY_OF_WEEK: 1 Sunday to 7 Saturday.
	 */
	public int getDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public int getDayOfMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * True when the date lies in the grid's own month rather than in a neighbouring one.
	 */
	public boolean isInMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MONTH) + 1 == month;
	}

	public DayStatus getStatus() {
		return status;
	}

	public void setStatus(DayStatus status) {
		this.status = status;
	}

	public boolean isCheckinDay() {
		return isCheckinDay;
	}

	public void setCheckinDay(boolean isCheckinDay) {
		this.isCheckinDay = isCheckinDay;
	}

	public boolean isCheckoutDay() {
		return isCheckoutDay;
	}

	public void setCheckoutDay(boolean isCheckoutDay) {
		this.isCheckoutDay = isCheckoutDay;
	}

	@Override
	public String toString() {
		return "DayItem{" + "date=" + date + ", month=" + month + ", status=" + status + '}';
	}
}
