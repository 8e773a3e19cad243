/*
 * Inflates the calendar layout into this LinearLayout and lets the user step through months, held
 * as children of a ViewFlipper, with left and right arrow views. Subclasses fill the flipper and
 * set calendarModel. onClick moves one month, logs an analytics event and titles the header from
 * the MonthItem at the same index as the shown child, then shows or hides the arrows by position.
 * onTouch here consumes nothing.
 */
package com.raltalia.landlord.pages.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.raltalia.landlord.R;
import com.raltalia.landlord.pages.calendar.beans.MonthItem;
import com.raltalia.landlord.pages.calendar.model.CalendarModel;
import com.umeng.analytics.MobclickAgent;

public class BaseCalendarContentView  extends LinearLayout  implements View.OnClickListener,View.OnTouchListener{
	protected ScrollView layoutScrollView;
	protected RelativeLayout rlCalendarContainer;
	protected ViewFlipper llMonthContainer;
	
	protected View layoutCalLeft;
	protected View layoutCalRight;
	protected TextView tvCalTitle;
	
	protected boolean isNextNewCreated;
	
	/**
	 * Stays null until a subclass sets it, and title updates are skipped while it is null. Its
	 * month item list is indexed by the flipper's displayed child, so both must hold months in the
	 * same order.
	 */
	protected CalendarModel calendarModel;
	
	public BaseCalendarContentView(Context context) {
		super(context);
		initView();
	}
	
	public BaseCalendarContentView(Context context,AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}
	
	/**
	 * Runs from both constructors, so it finishes before any subclass constructor body runs.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	protected void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.calendar_fragment, this);
			
		layoutScrollView = (ScrollView) findViewById(R.id.layout_scroll_view);
		// Over-scroll mode exists only from API 9, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { 
			layoutScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		rlCalendarContainer = (RelativeLayout) findViewById(R.id.rl_calender_container);
		llMonthContainer = (ViewFlipper) findViewById(R.id.ll_months_container);
		
		layoutCalLeft = findViewById(R.id.layout_cal_left);
		layoutCalRight = findViewById(R.id.layout_cal_right);
		tvCalTitle = (TextView) findViewById(R.id.tv_cal_title);
		
		layoutCalLeft.setOnClickListener(this);
		layoutCalRight.setOnClickListener(this);
		
		// The flipper starts at its first month, so there is nothing to go back to yet.
		layoutCalLeft.setVisibility(INVISIBLE);
	
	}
	
	@Override
	public void onClick(View v) {
		if(v == layoutCalLeft) {
			// Taps at either end are ignored, because showPrevious and showNext on a ViewFlipper
			// would wrap around to the other end.
			if(llMonthContainer.getDisplayedChild() == 0) {
			
			} else {
				MobclickAgent.onEvent(getContext(), "date_filter");
				llMonthContainer.showPrevious();
				
				if(calendarModel != null) {
				tvCalTitle.setText(((MonthItem) calendarModel.getMonthItems().get(llMonthContainer.getDisplayedChild())).getYearMonth());
				}
			}
		} else if(v == layoutCalRight) {
			if(llMonthContainer.getDisplayedChild() == llMonthContainer.getChildCount() - 1) {
			} else {
				MobclickAgent.onEvent(getContext(), "date_filter");
				llMonthContainer.showNext();
				if(calendarModel != null) {
				tvCalTitle.setText(((MonthItem) calendarModel.getMonthItems().get(llMonthContainer.getDisplayedChild())).getYearMonth());
				}
			}
		}
		
		// Recomputed after every tap, even one that was ignored. For example, with three months,
		// going from index 1 to index 2 leaves only the left arrow visible.
		if(llMonthContainer.getDisplayedChild() == 0) {
			layoutCalLeft.setVisibility(INVISIBLE);
			layoutCalRight.setVisibility(VISIBLE);
		} else if(llMonthContainer.getDisplayedChild() == llMonthContainer.getChildCount() - 1) {
			layoutCalLeft.setVisibility(VISIBLE);
			layoutCalRight.setVisibility(INVISIBLE);
		} else {
			layoutCalLeft.setVisibility(VISIBLE);
			layoutCalRight.setVisibility(VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves the event unconsumed, so click listeners still fire.
		return false;
	}
	
}
