/*
 * Builds a fixed grid once, a week-name row plus 6×7 DayInfoView cells, and reuses it for every
 * month. Binding only changes which DayItem each cell holds and whether it is visible. The first
 * day's weekday sets the offset into the grid, the updater styles every bound cell, and rows left
 * with no visible cell collapse.
 */
package com.raltalia.landlord.pages.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.landlord.calendar.beans.DayItem;
import com.raltalia.landlord.calendar.beans.MonthItem;

import java.util.ArrayList;

/**
 * One month page of the room calendar (root of calendar_month): the week day names from Sunday
 * and six rows of day cells. setTag(MonthItem) binds the month's days to the cells and draws them
 * with the updater; days of the neighbouring months keep their place but are not shown.
 */
public class MonthView extends LinearLayout {

	/**
	 * Starts at Sunday to match the column offset of getDayOfWeek() - 1 in bindMonthItem.
	 */
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Six rows cover any month: a 31-day month whose first day sits at offset 6 needs 6 + 31 = 37
	 * cells, reaching the sixth row.
	 */
	private static final int ROWS = 6;

	private ArrayList<LinearLayout> rows = new ArrayList<LinearLayout>();
	private ArrayList<DayInfoView> cells = new ArrayList<DayInfoView>();
	/**
	 * Holds the cells that got a DayItem in the last bind, including hidden days of neighbouring
	 * months.
	 */
	private ArrayList<DayInfoView> boundViews = new ArrayList<DayInfoView>();
	private RoomDayInfoViewUpdater dayViewUpdater;

	public MonthView(Context context) {
		super(context);
		initView();
	}

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		LinearLayout weekRow = new LinearLayout(getContext());
		for (String name : WEEK_NAMES) {
			TextView tv = new TextView(getContext());
			tv.setText(name);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			weekRow.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(getContext());
			for (int c = 0; c < 7; c++) {
				DayInfoView cell = new DayInfoView(getContext());
				row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				cells.add(cell);
			}
			rows.add(row);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setDayViewUpdater(RoomDayInfoViewUpdater dayViewUpdater) {
		this.dayViewUpdater = dayViewUpdater;
	}

	/**
	 * The cells bound to a day by the last setTag, in date order.
	 */
	public ArrayList<DayInfoView> getDayInfoViews() {
		return boundViews;
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		if (tag instanceof MonthItem) {
			bindMonthItem((MonthItem) tag);
		}
	}

	private void bindMonthItem(MonthItem monthItem) {
		boundViews.clear();
		ArrayList<DayItem> days = monthItem.getDayItems();
		// A first day with getDayOfWeek() of 4 gives offset 3, so it fills the fourth column,
		// under "三".
		int offset = (days == null || days.isEmpty()) ? 0 : days.get(0).getDayOfWeek() - 1;
		for (int i = 0; i < cells.size(); i++) {
			DayInfoView cell = cells.get(i);
			int index = i - offset;
			// Cells before the offset or past the last day get null and are hidden, and days
			// beyond the 42 cells are not shown.
			DayItem dayItem = (days != null && index >= 0 && index < days.size()) ? days.get(index) : null;
			// Set even when null, so a reused cell drops the day it held for a previous month.
			cell.setDayItem(dayItem);
			if (dayItem == null) {
				cell.setVisibility(INVISIBLE);
				continue;
			}
			boundViews.add(cell);
			cell.setVisibility(dayItem.isInMonth() ? VISIBLE : INVISIBLE);
			if (dayViewUpdater != null) {
				// Only bound cells are styled, and only when an updater was set before setTag.
				dayViewUpdater.updateDayInfoView(cell);
			}
		}
		for (int r = 0; r < rows.size(); r++) {
			boolean shown = false;
			for (int c = 0; c < 7; c++) {
				shown |= cells.get(r * 7 + c).getVisibility() == VISIBLE;
			}
			// GONE rather than INVISIBLE, so a month that needs five rows doesn't leave a blank
			// sixth row taking up space.
			rows.get(r).setVisibility(shown ? VISIBLE : GONE);
		}
	}
}
