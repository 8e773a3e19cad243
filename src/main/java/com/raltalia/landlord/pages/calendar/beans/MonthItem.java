package com.raltalia.landlord.pages.calendar.beans;

import com.raltalia.landlord.calendar.beans.DayItem;
import com.raltalia.landlord.utils.DateUtil;

/**
 * A month page of the room calendar.
 */
public class MonthItem extends com.raltalia.landlord.calendar.beans.MonthItem {

	/**
	 * The page title, e.g. "2025年05月", taken from the first day that lies in the month itself.
	 */
	public String getYearMonth() {
		if (getDayItems() != null) {
			for (DayItem dayItem : getDayItems()) {
				if (dayItem.isInMonth()) {
					return DateUtil.getStringOfDateCal(dayItem.getDate());
				}
			}
		}
		return String.format("%d年%02d月", getYear(), getMonth());
	}
}
