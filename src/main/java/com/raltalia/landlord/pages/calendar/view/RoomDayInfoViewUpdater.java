package com.raltalia.landlord.pages.calendar.view;

import android.content.Context;
import android.graphics.Color;

import com.raltalia.landlord.R;
import com.raltalia.landlord.beans.RoomCalendarDayInfo;
import com.raltalia.landlord.calendar.beans.DayItem;
import com.raltalia.landlord.calendar.view.DayInfoView;
import com.raltalia.landlord.calendar.view.DayInfoViewUpdater;
import com.raltalia.landlord.pages.calendar.beans.RoomCalendarDayItem;
import com.raltalia.landlord.utils.DateUtil;

import java.util.Date;

/**
 * Draws a day of the room calendar: the day of the month ("今天" for today), the day's price and
 * its stock, or "不出租" when the room is not let that day. Weekend prices (type 3) and prices of
 * their own (type 2) have their own colours; days that can't be changed are greyed.
 */
public class RoomDayInfoViewUpdater implements DayInfoViewUpdater {

	private static final int COLOR_WEEKEND_PRICE = 0xFFFF6600;
	private static final int COLOR_OWN_PRICE = 0xFF2B8AD8;
	private static final int COLOR_DAY_PRICE = 0xFF333333;

	private Context mContext;

	public RoomDayInfoViewUpdater(Context context) {
		this.mContext = context;
	}

	@Override
	public void updateDayInfoView(DayInfoView dayInfoView) {
		DayItem dayItem = dayInfoView.getDayItem();
		if (dayItem == null) {
			return;
		}
		dayInfoView.setBackgroundResource(R.drawable.bg_detail_calendar);
		boolean isToday = DateUtil.isSameDay(dayItem.getDate(), new Date());
		dayInfoView.getDayTextView().setText(isToday ? "今天" : String.valueOf(dayItem.getDayOfMonth()));

		RoomCalendarDayInfo dayInfo = (dayItem instanceof RoomCalendarDayItem) ? ((RoomCalendarDayItem) dayItem).getDayInfo() : null;
		boolean enabled = dayItem.getStatus() != DayItem.DayStatus.DayStatusUnSelectable;
		dayInfoView.getDayTextView().setTextColor(enabled ? Color.BLACK : Color.LTGRAY);
		if (dayInfo == null) {
			dayInfoView.getInfoTextView().setText("");
			dayInfoView.getExtraTextView().setText("");
			return;
		}

		dayInfoView.getInfoTextView().setText("¥" + dayInfo.getPrice());
		int priceColor;
		if (dayInfo.getType() == 3) {
			priceColor = COLOR_WEEKEND_PRICE;
		} else if (dayInfo.getType() == 2) {
			priceColor = COLOR_OWN_PRICE;
		} else {
			priceColor = COLOR_DAY_PRICE;
		}
		dayInfoView.getInfoTextView().setTextColor(enabled ? priceColor : Color.LTGRAY);

		if (dayInfo.isRent()) {
			dayInfoView.getExtraTextView().setText("余" + dayInfo.getStock() + "套");
			dayInfoView.getExtraTextView().setTextColor(enabled ? Color.GRAY : Color.LTGRAY);
		} else {
			dayInfoView.getExtraTextView().setText("不出租");
			dayInfoView.getExtraTextView().setTextColor(enabled ? Color.RED : Color.LTGRAY);
		}
	}
}
