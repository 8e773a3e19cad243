/*
 * Holds one displayed month of the calendar: its month number, the list of day items that make it
 * up, and flags marking the first and last month in the series. Callers find a day's position in
 * the month by scanning the day items with a same-day check, and the year is worked out from the
 * day items themselves rather than stored through a setter.
 */
package com.raltalia.landlord.calendar.beans;

import com.raltalia.landlord.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class MonthItem {
	private int month;

	private int year;
	
	private boolean isFirstMonthItem;
	private boolean isLastMonthItem;
	
	private ArrayList<DayItem> dayItems;


	// Returns -1 if the date is not in dayItems
	public int getIndexOfDate(Date date) {
		// Linear scan in list order, so if two items fall on the same day, the first one's index
		// is returned.
		for (int i = 0; i < dayItems.size(); i++) {
			DayItem aDayItem = dayItems.get(i);
			if (DateUtil.isSameDay(aDayItem.getDate(), date)) {
				return i;
			}
		}
		return -1;
	}

	public int getMonth() {
		return this.month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		// Reads the year from the eleventh day item (index 10). getYear() on Date counts from
		// 1900, so 2024 comes back as 124 and 1900 is added. With fewer than 11 items, the field
		// is returned unchanged: 0, or whatever an earlier call cached.
		int index = 10; 
		if (index < dayItems.size()){
			DayItem aDayItem = dayItems.get(index);
			year = aDayItem.getDate().getYear() + 1900; 
		}
		return year;
	}

	public boolean isFirstMonthItem() {
		return isFirstMonthItem;
	}

	public void setFirstMonthItem(boolean isFirstMonthItem) {
		this.isFirstMonthItem = isFirstMonthItem;
	}

	public boolean isLastMonthItem() {
		return isLastMonthItem;
	}

	public void setLastMonthItem(boolean isLastMonthItem) {
		this.isLastMonthItem = isLastMonthItem;
	}

	public ArrayList<DayItem> getDayItems() {
		return dayItems;
	}

	public void setDayItems(ArrayList<DayItem> dayItems) {
		this.dayItems = dayItems;
	}

	@Override
	public String toString() {
		// The year is not part of this text.
		return "MonthItem{" + "month=" + month + ", isFirstMonthItem="
				+ isFirstMonthItem + ", isLastMonthItem=" + isLastMonthItem
				+ ", dayItems=" + dayItems + '}';
	}
}
