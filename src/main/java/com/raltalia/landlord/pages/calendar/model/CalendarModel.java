package com.raltalia.landlord.pages.calendar.model;

import com.raltalia.landlord.beans.RoomCalendarDayInfo;
import com.raltalia.landlord.calendar.beans.DayItem;
import com.raltalia.landlord.calendar.beans.MonthItem;
import com.raltalia.landlord.calendar.model.CalendarBaseModel;
import com.raltalia.landlord.pages.calendar.beans.RoomCalendarDayItem;
import com.raltalia.landlord.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Month pages of a room's calendar, built from the days the server sent (price.json). Each page
 * runs from the Sunday on or before the first of its month to the month's last day, or to the
 * last day sent. Days that are past or that the server sent nothing for can't be picked.
 */
public class CalendarModel extends CalendarBaseModel {

	/** The server's days by their date, yyyy-MM-dd. */
	private HashMap<String, RoomCalendarDayInfo> dayInfoHashMap = new HashMap<String, RoomCalendarDayInfo>();
	private Date firstDate;
	private Date lastDate;

	public CalendarModel() {
	}

	/**
	 * Keeps the given day objects (not copies), so updateMonthData changes them in place for
	 * everyone who holds them. Call before initMonthData.
	 */
	public void initDayInfoHashMap(RoomCalendarDayInfo[] dayInfos) {
		dayInfoHashMap.clear();
		firstDate = null;
		lastDate = null;
		if (dayInfos != null) {
			for (RoomCalendarDayInfo dayInfo : dayInfos) {
				Date date = dayInfo.getDate() == null ? null : DateUtil.parseDate(dayInfo.getDate());
				if (date == null) {
					continue;
				}
				dayInfoHashMap.put(DateUtil.getStringOfDate(date), dayInfo);
				if (firstDate == null || date.before(firstDate)) {
					firstDate = date;
				}
				if (lastDate == null || date.after(lastDate)) {
					lastDate = date;
				}
			}
		}
		// With no days a single page of the current month is shown.
		if (firstDate == null) {
			firstDate = new Date();
			lastDate = firstDate;
		}
	}

	@Override
	public Date getBeginDate() {
		return addBeginDate(0);
	}

	@Override
	public Date getEndDate() {
		return lastDate;
	}

	/**
	 * Where the page of the month count months after the first day's month starts: the Sunday on
	 * or before its first day.
	 */
	@Override
	public Date addBeginDate(int count) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(firstDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, count);
		calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DAY_OF_WEEK));
		return calendar.getTime();
	}

	@Override
	public DayItem createDayItem(Date date) {
		return new RoomCalendarDayItem(date, dayInfoHashMap.get(DateUtil.getStringOfDate(date)));
	}

	@Override
	public void updateDayItemStatus(DayItem aDayItem) {
		RoomCalendarDayItem dayItem = (RoomCalendarDayItem) aDayItem;
		if (dayItem.getDayInfo() == null || DateUtil.compareDate(new Date(), dayItem.getDate()) > 0) {
			dayItem.setStatus(DayItem.DayStatus.DayStatusUnSelectable);
		} else {
			dayItem.setStatus(DayItem.DayStatus.DayStatusNormal);
		}
	}

	@Override
	public MonthItem createMonthItem(int month, ArrayList<DayItem> dayItems) {
		com.raltalia.landlord.pages.calendar.beans.MonthItem aMonthItem = new com.raltalia.landlord.pages.calendar.beans.MonthItem();
		aMonthItem.setMonth(month);
		aMonthItem.setDayItems(dayItems);
		return aMonthItem;
	}

	/**
	 * A page is closed at the first day of the next month, so every day of a month shows on that
	 * month's page, also when the last day sent falls in a month's first week.
	 */
	@Override
	protected boolean shouldCreateNewMonthForDayItem(DayItem aDayItem, ArrayList<DayItem> dayItems) {
		return !dayItems.isEmpty() && aDayItem.getDayOfMonth() == 1 && !aDayItem.isInMonth();
	}

	/**
	 * Applies a change of the days from startDate to endDate (both included) to the day objects:
	 * stock and rent as given, the price with its type (6 the day price, 3 a weekend price, 2 a
	 * price of its own). A price other than the day price makes a day type 2 (a weekend day keeps
	 * 3); the day price on a type 2 day gives the weekend price on the weekend days of
	 * weekendPriceType (1 Fri-Sun, 2 Fri-Sat, 3 Sat-Sun) and the day price (type 6) on the others;
	 * the day price on a weekend day keeps the weekend price while one is set.
	 */
	public void updateMonthData(int dayPrice, int weekendPriceType, long weekendPrice,
			Date startDate, Date endDate, long price, int stock, boolean rent) {
		for (RoomCalendarDayInfo roomDay : dayInfoHashMap.values()) {
			Date date = DateUtil.parseDate(roomDay.getDate());
			if (DateUtil.compareDate(date, startDate) < 0 || DateUtil.compareDate(date, endDate) > 0) {
				continue;
			}
			if (roomDay.getType() == 2 && dayPrice == price) {
				if (weekendPrice != 0 && weekendPriceType != 0) {
					if (weekendPriceType >= 1 && weekendPriceType <= 3) {
						if (isWeekendDay(date, weekendPriceType)) {
							roomDay.setPrice(weekendPrice);
							roomDay.setType(3);
						} else {
							roomDay.setPrice(price);
							roomDay.setType(6);
						}
					}
				} else {
					roomDay.setPrice(price);
					roomDay.setType(6);
				}
			} else if (roomDay.getType() == 3 && dayPrice == price) {
				if (weekendPrice != 0) {
					roomDay.setPrice(weekendPrice);
					roomDay.setType(3);
				} else {
					roomDay.setPrice(price);
					roomDay.setType(6);
				}
			} else if (roomDay.getType() == 2 && dayPrice != price) {
				roomDay.setPrice(price);
				roomDay.setType(2);
			} else if (roomDay.getType() == 3 && dayPrice != price) {
				roomDay.setPrice(price);
				roomDay.setType(3);
			} else if (roomDay.getType() == 6 && dayPrice != price) {
				roomDay.setPrice(price);
				roomDay.setType(2);
			}
			roomDay.setRent(rent);
			roomDay.setStock(stock);
		}
	}

	/**
	 * weekendPriceType 1: Friday to Sunday; 2: Friday and Saturday; 3: Saturday and Sunday.
	 */
	private boolean isWeekendDay(Date date, int weekendPriceType) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		switch (weekendPriceType) {
		case 1:
			return dayOfWeek == Calendar.FRIDAY || dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
		case 2:
			return dayOfWeek == Calendar.FRIDAY || dayOfWeek == Calendar.SATURDAY;
		case 3:
			return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
		default:
			return false;
		}
	}
}
