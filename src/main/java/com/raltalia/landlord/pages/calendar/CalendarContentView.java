/*
 * Calendar of one room's per-day price, stock and rent values. initWithRoomCalendarDayInfo stores
 * the room and the day array, and initViews builds a CalendarModel, puts one MonthView per month
 * item into the flipper and wires every day cell to this view. After an edit, updateViews pushes
 * the date range into the model, rebuilds the month views on the same month and rewrites the
 * matching entries of the stored day array. Tapping a selectable day that passes the date check
 * opens RoomStatusActivity for that single day.
 */
package com.raltalia.landlord.pages.calendar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.raltalia.landlord.R;
import com.raltalia.landlord.beans.RoomCalendarDayInfo;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.pages.calendar.beans.DayItem;
import com.raltalia.landlord.pages.calendar.beans.MonthItem;
import com.raltalia.landlord.pages.calendar.beans.RoomCalendarDayItem;
import com.raltalia.landlord.pages.calendar.model.CalendarModel;
import com.raltalia.landlord.pages.calendar.view.DayInfoView;
import com.raltalia.landlord.pages.calendar.view.MonthView;
import com.raltalia.landlord.pages.calendar.view.RoomDayInfoViewUpdater;
import com.raltalia.landlord.pages.room.status.RoomStatusActivity;
import com.raltalia.landlord.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

public class CalendarContentView extends BaseCalendarContentView {
	
	private Context mContext;
	
	private RoomSimpleInfo roomInfo;
	private RoomCalendarDayInfo[] roomDayInfos;
	protected RoomDayInfoViewUpdater dayViewUpdater;
	private ArrayList<MonthView> monthViews;
	
	public CalendarContentView(Context context) {
		super(context);
		mContext = context;
	}
	
	public CalendarContentView(Context context,AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext = context;
	}
	
	/**
	 * Must be called before updateViews, because roomInfo and roomDayInfos stay null until then.
	 * The values array is kept by reference, so later updates change the caller's entries.
	 */
	public void initWithRoomCalendarDayInfo(Context activity,final RoomSimpleInfo mRoomInfo,final RoomCalendarDayInfo[] values) {
		mContext = activity;
		roomDayInfos = values;
		roomInfo = mRoomInfo;
		initViews();
	}
	
	public void initViews() {
			// The order matters: the day map must be loaded before the month data, and
			// initCalendarData needs the month items. Rebuilding the flipper resets it to its
			// first child, so the title and arrows are set for that month.
			dayViewUpdater = new RoomDayInfoViewUpdater(mContext);
			calendarModel = new CalendarModel();
			calendarModel.initDayInfoHashMap(roomDayInfos);
			calendarModel.initMonthData();
			
			initCalendarData();
			if(calendarModel != null) {
			tvCalTitle.setText(((MonthItem) calendarModel.getMonthItems().get(llMonthContainer.getDisplayedChild())).getYearMonth());
			}
			
			layoutCalLeft.setVisibility(INVISIBLE);
			layoutCalRight.setVisibility(VISIBLE);
	}

	/**
	 * The model is updated first, so the rebuilt month views show the new values; the stored day
	 * array is updated last.
	 */
	public void updateViews(Date startDate, Date endDate, long price, int stock, boolean rent){
		calendarModel.updateMonthData(roomInfo.getDayPrice(), roomInfo.getWeekendPriceType(), roomInfo.getWeekendPrice(), startDate, endDate, price, stock, rent);
		
		updateCalendarData();
		updateRoomCalendarDayInfo(roomInfo.getDayPrice(), roomInfo.getWeekendPriceType(), roomInfo.getWeekendPrice(), startDate, endDate, price, stock, rent);
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Arrow taps are handled by the super call; day cells are separate views, so only one of
		// the two acts on a given tap.
		if(v instanceof DayInfoView){
			handleClickDayView((DayInfoView)v);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN highlights the cell and any other action, including a move, restores it.
		// Returning false still lets the click reach onClick.
		if(v instanceof DayInfoView) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
					((DayInfoView) v).setBackgroundResource(R.drawable.calendar_selected_bg);
			} else {
					((DayInfoView) v).setBackgroundResource(R.drawable.bg_detail_calendar);
			}
		}
		return false;
	}
	
	
	
	/**
	 * Throws away every month view and makes one per month item, tagged with its MonthItem,
	 * sharing one day updater, with click and touch listeners on each day cell.
	 */
	protected void initCalendarData() {
		llMonthContainer.removeAllViews();
		monthViews = new ArrayList<MonthView>();
		for(int idx = 0 ; idx < calendarModel.getMonthItems().size(); idx++) {
			MonthView aMonthView = (MonthView) LayoutInflater.from(mContext).inflate(R.layout.calendar_month, null, false);
			
			aMonthView.setDayViewUpdater(dayViewUpdater);
			llMonthContainer.addView(aMonthView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			aMonthView.setTag(calendarModel.getMonthItems().get(idx));
			monthViews.add(aMonthView);
			
			for(DayInfoView aDayView : aMonthView.getDayInfoViews()) {
				aDayView.setOnClickListener(this);
				aDayView.setOnTouchListener(this);
			}
		}
	}
	
	protected void updateCalendarData() {
			// The flipper goes back to its first child when its views are removed, so the shown
			// index is saved first and restored after the rebuild to keep the user on the same
			// month.
			int index = llMonthContainer.getDisplayedChild();
				
			initCalendarData();
			
			llMonthContainer.setDisplayedChild(index);
	}
	
	protected void updateRoomCalendarDayInfo(int dayPrice, int weekendPriceType, long weekendPrice, 
			Date startDate, Date endDate, long price, int stock, boolean rent) {
		String weekStr;
		for(RoomCalendarDayInfo roomDay : roomDayInfos) {
			// Only the entries from startDate to endDate, both included, are changed. Stock and
			// rent are set for them whatever their type.
			Date dayDate = DateUtil.parseDate(roomDay.getDate());
			// A day matches if it is the same day as either end or lies strictly between them; for
			// example, a range from the 3rd to the 5th covers the 3rd, 4th and 5th.
			if(DateUtil.isSameDay(startDate, dayDate) || DateUtil.isSameDay(endDate, dayDate)
					|| (dayDate != null && dayDate.after(startDate) && dayDate.before(endDate))) {
				// When the new price equals the room's day price, a type 2 day follows the weekend
				// rule if both weekend values are set. For example, with rule 3, a day price and
				// new price of 200 and a weekend price of 260, a Sunday gets 260 and type 3 while
				// a Monday gets 200 and type 6. A weekend rule value outside 1 to 3 leaves the
				// price and type as they were.
				if (roomDay.getType() == 2 && dayPrice == price) {
					if(weekendPrice != 0 && weekendPriceType != 0){
						switch (weekendPriceType) {
						case 1://周五周六周日是周末
							weekStr = DateUtil.getWeek(null, DateUtil.getStringOfDate(dayDate));
							if("周五".equals(weekStr) || "周六".equals(weekStr) || "周日".equals(weekStr)){
								roomDay.setPrice(weekendPrice);
								roomDay.setType(3);
							} else {
								roomDay.setPrice(price);
								roomDay.setType(6);
							}
							break;
						case 2://周五周六是周末
							weekStr = DateUtil.getWeek(null, DateUtil.getStringOfDate(dayDate));
							if("周五".equals(weekStr) || "周六".equals(weekStr)){
								roomDay.setPrice(weekendPrice);
								roomDay.setType(3);
							} else {
								roomDay.setPrice(price);
								roomDay.setType(6);
							}
							break;
						case 3://周六周日是周末
							weekStr = DateUtil.getWeek(null, DateUtil.getStringOfDate(dayDate));
							if("周六".equals(weekStr) || "周日".equals(weekStr)){
								roomDay.setPrice(weekendPrice);
								roomDay.setType(3);
							} else {
								roomDay.setPrice(price);
								roomDay.setType(6);
							}
							break;

						default:
							break;
						}
					} else {
						roomDay.setPrice(price);
						roomDay.setType(6);
					}
				} else if (roomDay.getType() == 3 && dayPrice == price) {
					if(weekendPrice != 0 ){
						roomDay.setPrice(weekendPrice);
						roomDay.setType(3);
					}else{
						roomDay.setPrice(price);
						roomDay.setType(6);
					}
				} else if(roomDay.getType() == 2 && dayPrice != price) {
					roomDay.setPrice(price);
					roomDay.setType(2);
				} else if(roomDay.getType() == 3 && dayPrice != price) {
					roomDay.setPrice(price);
					roomDay.setType(3);
				} else if(roomDay.getType() == 6 && dayPrice != price) {
					roomDay.setPrice(price);
					roomDay.setType(2);
				}
				roomDay.setRent(rent);
				roomDay.setStock(stock);
			} 
		}
	}
	
	/**
	 * Start and end are both the tapped date, so the status page edits one day, prefilled with
	 * that day's price, stock and rent.
	 */
	protected void handleClickDayView(DayInfoView dayView){
		RoomCalendarDayItem dayItem = (RoomCalendarDayItem) dayView.getDayItem();
		if(shouldHandleSelectingDayItem(dayItem)) {
			//直接进入房态操作页
			MobclickAgent.onEvent(mContext, "room_calendar");
			Intent intent = new Intent(mContext, RoomStatusActivity.class);
			intent.putExtra("startDate", dayItem.getDate());
			intent.putExtra("endDate", dayItem.getDate());
			intent.putExtra("price", dayItem.getDayInfo().getPrice());
			intent.putExtra("stock", dayItem.getDayInfo().getStock());
			intent.putExtra("rent", dayItem.getDayInfo().isRent());
			intent.putExtra("roomInfo", roomInfo);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Both checks are needed: the day must not be marked unselectable, and the date comparison
	 * against the current time must give zero or less; otherwise the result stays false.
	 */
	protected boolean shouldHandleSelectingDayItem(DayItem dayItem) {
		boolean result = false;
		if(dayItem.getStatus() != DayItem.DayStatus.DayStatusUnSelectable) {
			Date date = dayItem.getDate();
			Date currDate = new Date();
			if(DateUtil.compareDate(currDate,date) <= 0) {
				result = true;
			}
		}
		return result;
	}
	
	
}
