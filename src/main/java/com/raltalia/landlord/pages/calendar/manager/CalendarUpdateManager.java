package com.raltalia.landlord.pages.calendar.manager;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

/**
 * Passes calendar changes on: the room status page hands a changed date range to the room detail
 * page, and the detail page tells the room lists to redraw once the change is saved.
 */
public class CalendarUpdateManager {

	/**
	 * Listeners are held weakly, so the caller must keep its own reference, and a page removes its
	 * own when it is destroyed. Adding the same listener twice keeps one entry.
	 */
	private WeakHashMap<UpdateCalendarItemListener, Void> calendarItemListeners = new WeakHashMap<UpdateCalendarItemListener, Void>();

	private WeakHashMap<UpdateRoomListListener, Void> roomListListeners = new WeakHashMap<UpdateRoomListListener, Void>();

	public interface UpdateCalendarItemListener {
		void UpdateCalendarDayInfo(Date startDate, Date endDate, long price, int stock, boolean rent);
	}

	public interface UpdateRoomListListener {
		void UpdateRoomListInfo();
	}

	public void addListener(UpdateCalendarItemListener listener) {
		calendarItemListeners.put(listener, null);
	}

	public void removeListener(UpdateCalendarItemListener listener) {
		calendarItemListeners.remove(listener);
	}

	public void removeAllListener() {
		calendarItemListeners.clear();
	}

	/**
	 * 日历中一段日期的价格、库存或出租状态被修改
	 */
	public void updateCalendarData(Date startDate, Date endDate, long price, int stock, boolean rent) {
		// A copy is iterated, so a listener may add or remove listeners in its callback.
		for (UpdateCalendarItemListener listener : new ArrayList<UpdateCalendarItemListener>(calendarItemListeners.keySet())) {
			listener.UpdateCalendarDayInfo(startDate, endDate, price, stock, rent);
		}
	}

	public void addUpdateRoomListListener(UpdateRoomListListener listener) {
		roomListListeners.put(listener, null);
	}

	public void removeUpdateRoomListListener(UpdateRoomListListener listener) {
		roomListListeners.remove(listener);
	}

	/**
	 * 房源信息已修改,刷新房源列表
	 */
	public void updateRoomListData() {
		for (UpdateRoomListListener listener : new ArrayList<UpdateRoomListListener>(roomListListeners.keySet())) {
			listener.UpdateRoomListInfo();
		}
	}
}
