package com.raltalia.landlord.pages.calendar.beans;

import java.util.Date;

/**
 * A day cell of the room calendar. Status and the DayStatus values come from the date picker's
 * DayItem.
 */
public class DayItem extends com.raltalia.landlord.calendar.beans.DayItem {

	public DayItem(Date date) {
		super(date);
	}
}
