package com.raltalia.landlord.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.landlord.calendar.beans.DayItem;

/**
 * One day cell of a MonthView: the day of the month over two lines of detail. An updater fills
 * the texts and colours from the bound DayItem.
 */
public class DayInfoView extends LinearLayout {

	private DayItem dayItem;
	private TextView tvDay;
	private TextView tvInfo;
	private TextView tvExtra;

	public DayInfoView(Context context) {
		super(context);
		initView();
	}

	public DayInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
				getResources().getDisplayMetrics()));
		tvDay = createText(15);
		tvInfo = createText(10);
		tvExtra = createText(10);
	}

	private TextView createText(int sizeSp) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public DayItem getDayItem() {
		return dayItem;
	}

	public void setDayItem(DayItem dayItem) {
		this.dayItem = dayItem;
	}

	public TextView getDayTextView() {
		return tvDay;
	}

	public TextView getInfoTextView() {
		return tvInfo;
	}

	public TextView getExtraTextView() {
		return tvExtra;
	}
}
