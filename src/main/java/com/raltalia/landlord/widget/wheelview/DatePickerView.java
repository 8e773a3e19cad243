package com.raltalia.landlord.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.raltalia.landlord.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Year, month and day wheels for one date between a first and a last date. The month and day
 * wheels only offer what lies inside that range for the chosen year and month.
 */
public class DatePickerView extends LinearLayout {

	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;

	private Calendar minDate;
	private Calendar maxDate;

	/** The first value of each wheel's adapter: item i shows min + i. */
	private int yearMin;
	private int monthMin;
	private int dayMin;

	public DatePickerView(Context context) {
		super(context);
		initView(context);
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		wvYear = new WheelView(context);
		wvMonth = new WheelView(context);
		wvDay = new WheelView(context);
		wvYear.setLabel("年");
		wvMonth.setLabel("月");
		wvDay.setLabel("日");
		addView(wvYear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 4));
		addView(wvMonth, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
		addView(wvDay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));

		wvYear.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateMonths();
				updateDays();
			}
		});
		wvMonth.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		});
	}

	/**
	 * Shows current on the wheels, which offer the days from min to max (yyyy-MM-dd). A missing or
	 * unreadable bound falls back to the current date for min and to a year later for max; a
	 * current date outside the range is moved to the nearest bound.
	 */
	public void setDate(Date current, String min, String max) {
		if (current == null) {
			current = new Date();
		}
		Date first = (min == null) ? null : DateUtil.getDateF(min);
		Date last = (max == null) ? null : DateUtil.getDateF(max);
		if (first == null) {
			first = current;
		}
		if (last == null || DateUtil.compareDate(last, first) < 0) {
			last = DateUtil.dateAfterDays(first, 365);
		}
		minDate = Calendar.getInstance();
		minDate.setTime(first);
		maxDate = Calendar.getInstance();
		maxDate.setTime(last);

		Date shown = current;
		if (DateUtil.compareDate(shown, first) < 0) {
			shown = first;
		} else if (DateUtil.compareDate(shown, last) > 0) {
			shown = last;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(shown);

		yearMin = minDate.get(Calendar.YEAR);
		wvYear.setAdapter(new NumericWheelAdapter(yearMin, maxDate.get(Calendar.YEAR)));
		wvYear.setCurrentItem(c.get(Calendar.YEAR) - yearMin);
		updateMonths();
		wvMonth.setCurrentItem(c.get(Calendar.MONTH) + 1 - monthMin);
		updateDays();
		wvDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - dayMin);
	}

	private int getSelectedYear() {
		return yearMin + wvYear.getCurrentItem();
	}

	private int getSelectedMonth() {
		return monthMin + wvMonth.getCurrentItem();
	}

	/**
	 * Offers the months of the chosen year that lie in the range, keeping the chosen month where
	 * it still can.
	 */
	private void updateMonths() {
		if (minDate == null) {
			return;
		}
		int oldMonth = getSelectedMonth();
		int year = getSelectedYear();
		int from = (year == minDate.get(Calendar.YEAR)) ? minDate.get(Calendar.MONTH) + 1 : 1;
		int to = (year == maxDate.get(Calendar.YEAR)) ? maxDate.get(Calendar.MONTH) + 1 : 12;
		monthMin = from;
		wvMonth.setAdapter(new NumericWheelAdapter(from, to));
		int month = Math.max(from, Math.min(to, oldMonth));
		wvMonth.setCurrentItem(month - from);
	}

	/**
	 * Offers the days of the chosen month that lie in the range, keeping the chosen day where it
	 * still can.
	 */
	private void updateDays() {
		if (minDate == null) {
			return;
		}
		int oldDay = dayMin + wvDay.getCurrentItem();
		int year = getSelectedYear();
		int month = getSelectedMonth();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int from = 1;
		int to = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (year == minDate.get(Calendar.YEAR) && month == minDate.get(Calendar.MONTH) + 1) {
			from = minDate.get(Calendar.DAY_OF_MONTH);
		}
		if (year == maxDate.get(Calendar.YEAR) && month == maxDate.get(Calendar.MONTH) + 1) {
			to = maxDate.get(Calendar.DAY_OF_MONTH);
		}
		dayMin = from;
		wvDay.setAdapter(new NumericWheelAdapter(from, to));
		int day = Math.max(from, Math.min(to, oldDay));
		wvDay.setCurrentItem(day - from);
	}

	/**
	 * The date on the wheels as yyyy-MM-dd.
	 */
	public String getSelectedDate() {
		return String.format(Locale.US, "%04d-%02d-%02d", getSelectedYear(), getSelectedMonth(),
				dayMin + wvDay.getCurrentItem());
	}
}
