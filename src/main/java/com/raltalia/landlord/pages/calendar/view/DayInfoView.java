package com.raltalia.landlord.pages.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A day cell of the room calendar; the cell itself is the date picker's.
 */
public class DayInfoView extends com.raltalia.landlord.calendar.view.DayInfoView {

	public DayInfoView(Context context) {
		super(context);
	}

	public DayInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
