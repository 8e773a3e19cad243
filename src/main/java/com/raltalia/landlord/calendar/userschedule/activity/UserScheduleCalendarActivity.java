/*
 * Screen where a user picks check-in and check-out dates on a calendar and gets the pair back to
 * the caller. It reads the start dates and a canSelect flag from the launching intent, hosts a
 * UserScheduleCalendarFragment and keeps the navigation-bar title showing the chosen range. Each
 * window focus change refreshes the fragment's close-button state and sets a title listener that
 * re-reads the model's dates. The right navigation button, when clicked, returns RESULT_OK with
 * the dates, a zero total price and an empty day-info list.
 */
package com.raltalia.landlord.calendar.userschedule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.landlord.R;
import com.raltalia.landlord.beans.RoomCalendarDayInfo;
import com.raltalia.landlord.calendar.activity.BaseCalendarActivity;
import com.raltalia.landlord.calendar.activity.BaseCalendarFragment;
import com.raltalia.landlord.calendar.beans.MonthItem;
import com.raltalia.landlord.calendar.userschedule.model.UserScheduleCalendarModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserScheduleCalendarActivity extends BaseCalendarActivity implements View.OnClickListener{

	protected UserScheduleCalendarFragment calendarFragment;
	private ImageView layoutLeft;
	private ImageView layoutRight;
	private TextView tvTitle,tvLeft,tvRight;

	@Override
	public void setNavigationBarView(View navigationBar){
		super.setNavigationBarView(navigationBar);
		tvTitle = (TextView) navigationBar.findViewById(R.id.navigation_bar_center_title);
		layoutLeft = (ImageView) navigationBar.findViewById(R.id.navigation_bar_left_img2);
		layoutRight = (ImageView) navigationBar.findViewById(R.id.navigation_bar_right_img);
		tvLeft = (TextView) navigationBar.findViewById(R.id.navigation_bar_left_text);
		tvRight = (TextView) navigationBar.findViewById(R.id.navigation_bar_right_text);
		layoutLeft.setOnClickListener(this);
		layoutLeft.setBackgroundResource(R.drawable.navigation_butn_back_selector);
		layoutRight.setBackgroundResource(R.drawable.btn_ok_selector);
		layoutLeft.setVisibility(View.VISIBLE);
		layoutRight.setVisibility(View.GONE);
		tvLeft.setVisibility(View.GONE);
		tvRight.setVisibility(View.GONE);
	}

	@Override
	protected void initFragment() {
		// A missing extra gives a null date, and canSelect defaults to true.
		Date checkinDate = (Date) getIntent().getSerializableExtra("checkin_date");
		Date checkoutDate = (Date) getIntent().getSerializableExtra("checkout_date");
		boolean canSelect=getIntent().getBooleanExtra("canSelect", true);
		calendarFragment = new UserScheduleCalendarFragment(checkinDate,checkoutDate,canSelect);
		showFragment(calendarFragment);
		this.updateTitle(checkinDate, checkoutDate);
		// The right button stays hidden even after its text is set.
		layoutRight.setVisibility(View.GONE);
		tvRight.setText(R.string.Ensure);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Uses calendarFragment, so initFragment must already have run. A new title listener
		// object is set on every focus change.
		super.onWindowFocusChanged(hasFocus);
		calendarFragment.updateCheckinAndCheckoutState();
		calendarFragment.setTitleUpdateListener(new BaseCalendarFragment.CalendarTitleUpdateListener() {
			@Override
			public void onTitleChanged() {
				// The listener runs only when the fragment reports a title change, and it skips
				// the update while the fragment has no model.
				UserScheduleCalendarModel calendarModel = (UserScheduleCalendarModel) calendarFragment.getModel();
				if (calendarModel != null) {
					updateTitle(calendarModel.getCheckinDate(), calendarModel.getCheckoutDate());
					layoutRight.setVisibility(View.GONE);
					tvRight.setText(R.string.Ensure);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		getClass().getSimpleName().equalsIgnoreCase("UserScheduleCalendarActivity");
		super.onPause();
	}


	@SuppressLint("SimpleDateFormat")
	protected void updateTitle(Date s, Date d){

		// Example: check-in 5 March and check-out 8 March show "03.05-03.08". With only check-in,
		// the second half is fixed text. A check-out without a check-in falls through to the last
		// branch, like no dates at all.
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
		if (s != null && d != null) {
			tvTitle.setText(sdf.format(s) + "-" +  sdf.format(d));
		} else if (s != null) {
			tvTitle.setText(sdf.format(s) + "-退房日期");
		} else {
			tvTitle.setText("日期选择");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		/* 处理按钮事件 */
		switch (id) {
			// Back arrow closes the screen without setting a result.
			case R.id.navigation_bar_left_img2:
				this.finish();
				break;
			case R.id.navigation_bar_right_img:
				UserScheduleCalendarModel calendarModel = (UserScheduleCalendarModel) calendarFragment.getModel();
				
				// In view-only mode the screen just closes and no result is set.
				if(!calendarFragment.isCanSelect()){
					this.finish();
					break;
				}
				
				// Both dates are required; a toast is shown and the screen stays open until both
				// are chosen.
				if (calendarModel.getCheckinDate() == null) {
					Toast.makeText(this, "请选择入住日期", Toast.LENGTH_SHORT).show();
					break;
				}
				if (calendarModel.getCheckoutDate() == null) {
					Toast.makeText(this, "请选择退房日期", Toast.LENGTH_SHORT).show();
					break;
				}
				// 点击房间完成时，要用到的到的数据
				long totalPrice = 0L;
				ArrayList<RoomCalendarDayInfo> dayInfoList = new ArrayList<RoomCalendarDayInfo>();
				ArrayList<MonthItem> monthItemList = calendarModel.getMonthItems();
				if(monthItemList==null){
					System.out.println("monthItemList is null");
				}
				
				Intent intent = new Intent();
				intent.putExtra("totalPrice", totalPrice);
				intent.putExtra("checkin_date", calendarModel.getCheckinDate());
				intent.putExtra("checkout_date", calendarModel.getCheckoutDate());
				intent.putExtra("dayInfoList", dayInfoList);
				// The caller receives RESULT_OK with both dates under the same keys it used to
				// pass them in.
				this.setResult(RESULT_OK, intent);
					
				this.finish();
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onBackAction() {
		super.onBackAction();
	}

}
