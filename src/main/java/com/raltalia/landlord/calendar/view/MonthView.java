package com.raltalia.landlord.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.landlord.calendar.beans.DayItem;
import com.raltalia.landlord.calendar.beans.MonthItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One month of the date-range picker (root of calendar_price_month): the month title, the week
 * day names from Sunday and six rows of day cells. setTag(MonthItem) binds the month's days to
 * the cells; the cells are made once, so listeners set on them stay across later setTag calls.
 * Days of the neighbouring months keep their place in the grid but are not shown.
 */
public class MonthView extends LinearLayout {

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;

	private TextView tvTitle;
	private ArrayList<LinearLayout> rows = new ArrayList<LinearLayout>();
	private ArrayList<DayInfoView> cells = new ArrayList<DayInfoView>();
	private ArrayList<DayInfoView> boundViews = new ArrayList<DayInfoView>();
	private DayInfoViewUpdater dayViewUpdater;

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
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

		tvTitle = new TextView(getContext());
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setPadding(0, padding, 0, padding);
		addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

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

	public void setDayViewUpdater(DayInfoViewUpdater dayViewUpdater) {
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
		// The first day sits under its own week day, so a grid need not start on a Sunday.
		int offset = (days == null || days.isEmpty()) ? 0 : days.get(0).getDayOfWeek() - 1;
		for (int i = 0; i < cells.size(); i++) {
			DayInfoView cell = cells.get(i);
			int index = i - offset;
			DayItem dayItem = (days != null && index >= 0 && index < days.size()) ? days.get(index) : null;
			cell.setDayItem(dayItem);
			if (dayItem == null) {
				cell.setVisibility(INVISIBLE);
				continue;
			}
			boundViews.add(cell);
			cell.setVisibility(dayItem.isInMonth() ? VISIBLE : INVISIBLE);
			if (dayViewUpdater != null) {
				dayViewUpdater.updateDayInfoView(cell);
			}
		}
		for (int r = 0; r < rows.size(); r++) {
			boolean shown = false;
			for (int c = 0; c < 7; c++) {
				shown |= cells.get(r * 7 + c).getVisibility() == VISIBLE;
			}
			rows.get(r).setVisibility(shown ? VISIBLE : GONE);
		}
		tvTitle.setText(String.format(Locale.US, "%d年%02d月", monthItem.getYear(), monthItem.getMonth()));
	}
}
