package com.raltalia.landlord.calendar.view;

/**
 * Draws a day cell from the DayItem bound to it. A MonthView calls it for every cell it binds.
 */
public interface DayInfoViewUpdater {

	void updateDayInfoView(DayInfoView dayInfoView);
}
