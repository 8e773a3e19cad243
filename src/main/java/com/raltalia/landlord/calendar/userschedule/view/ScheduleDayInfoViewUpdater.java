package com.raltalia.landlord.calendar.userschedule.view;

import android.content.Context;
import android.graphics.Color;

import com.raltalia.landlord.calendar.beans.DayItem;
import com.raltalia.landlord.calendar.view.DayInfoView;
import com.raltalia.landlord.calendar.view.DayInfoViewUpdater;
import com.raltalia.landlord.utils.DateUtil;

import java.util.Date;

/**
 * Draws a day of the date-range picker: the day of the month ("今天" for today), "入住" and "退房"
 * under the two picked dates, the picked range highlighted and past days greyed.
 */
public class ScheduleDayInfoViewUpdater implements DayInfoViewUpdater {

	private static final int COLOR_SELECTED = 0xFFFF6600;

	private Context mContext;

	public ScheduleDayInfoViewUpdater(Context context) {
		this.mContext = context;
	}

	@Override
	public void updateDayInfoView(DayInfoView dayInfoView) {
		DayItem dayItem = dayInfoView.getDayItem();
		if (dayItem == null) {
			return;
		}
		boolean isToday = DateUtil.isSameDay(dayItem.getDate(), new Date());
		dayInfoView.getDayTextView().setText(isToday ? "今天" : String.valueOf(dayItem.getDayOfMonth()));

		String info = "";
		if (dayItem.isCheckinDay()) {
			info = "入住";
		} else if (dayItem.isCheckoutDay()) {
			info = "退房";
		}
		dayInfoView.getInfoTextView().setText(info);
		dayInfoView.getExtraTextView().setText("");

		int textColor;
		if (dayItem.getStatus() == DayItem.DayStatus.DayStatusSelected) {
			dayInfoView.setBackgroundColor(COLOR_SELECTED);
			textColor = Color.WHITE;
		} else {
			dayInfoView.setBackgroundColor(Color.TRANSPARENT);
			textColor = dayItem.getStatus() == DayItem.DayStatus.DayStatusUnSelectable ? Color.LTGRAY : Color.BLACK;
		}
		dayInfoView.getDayTextView().setTextColor(textColor);
		dayInfoView.getInfoTextView().setTextColor(textColor);
	}
}
