package com.raltalia.landlord.pages.calendar.beans;

import com.raltalia.landlord.beans.RoomCalendarDayInfo;

import java.util.Date;

/**
 * A day of the room calendar with the room's price, stock and rent state for that day, or null
 * when the server sent nothing for it.
 */
public class RoomCalendarDayItem extends DayItem {

	private RoomCalendarDayInfo dayInfo;

	public RoomCalendarDayItem(Date date, RoomCalendarDayInfo dayInfo) {
		super(date);
		this.dayInfo = dayInfo;
	}

	public RoomCalendarDayInfo getDayInfo() {
		return dayInfo;
	}
}
