/*
 * Wraps one RoomSimpleInfo as a row of a nearby-room list, passing its fields through getters and
 * deriving three values from it: a pixel-sized image URL, the day price as text, and up to seven
 * calendar entries starting from today.
 */
package com.raltalia.landlord.pages.roomlist.data;

import android.app.Activity;

import com.raltalia.common.utils.PxUtils;
import com.raltalia.common.utils.StringUtil;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomCalendarDayInfo;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class NearbyRoomListItem {

	//room base info
	private RoomSimpleInfo roomInfo;
	/**
	 * Cached result of getMainImageUrl; null until its first call.
	 */
	private String roomMainImageUrl;
	/**
	 * Set from outside through setIndex; nothing in this class reads it.
	 */
	private int index;
	
	public NearbyRoomListItem(RoomSimpleInfo info){
		this.roomInfo = info;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public long getRoomId(){
		return roomInfo.getRoomId();
	}
	
	public String getRoomTitle(){
		return roomInfo.getName();
	}
	
	/**
	 * Builds the URL once, for a 100 by 80 dp image converted to pixels on the current activity,
	 * then returns the cached string on later calls. The current activity must be an Activity, or
	 * the cast fails.
	 */
	public String getMainImageUrl(){
		if(roomMainImageUrl == null){
			int width = PxUtils.dip2px((Activity) LandlordApplication.getCurrentActivity(), 100);
			int height = PxUtils.dip2px((Activity) LandlordApplication.getCurrentActivity(), 80);
			roomMainImageUrl = StringUtil.getImageUrlByArgAndQuality(roomInfo.getImageUrl(), width, height, true, 6);
		}
		return roomMainImageUrl;
	}
	
	public String getLeaseTypeName(){
		return roomInfo.getLeasetype();
	}
	
	public boolean isExpressBook(){
		// Only a flag of exactly 1 counts as express booking; 0 or any other value gives false.
		return roomInfo.getIsQuickBook() == 1;
	}
	
	public String getRoomrankName(){
		return roomInfo.getRoomrankName();
	}
	
	public int getBedRoomNum(){
		return roomInfo.getBedroomNum();
	}
	
	public String getDayPrice(){
		return String.valueOf(roomInfo.getDayPrice());
	}
	
	public String getAddress(){
		return roomInfo.getShowAddress();
	}
	
	public RoomSimpleInfo getRoomInfo(){
		return roomInfo;
	}
	
    /**
     * Returns an empty list when there is no calendar or no entry whose parsed date falls on
     * today's day.
     */
    public ArrayList<RoomCalendarDayInfo> getRoomCalendarDayInfos(){
    	ArrayList<RoomCalendarDayInfo> curWeekDayInfos = new ArrayList<RoomCalendarDayInfo>();
    	Date curDate = new Date(System.currentTimeMillis());
    	int index = -1;
    	// Stops at the first entry matching today, so a duplicate day later in the array is never
    	// used.
    	for(int i = 0;roomInfo.getCalPrice() != null && i < roomInfo.getCalPrice().getItems().length;i++){
    		RoomCalendarDayInfo dayInfo = roomInfo.getCalPrice().getItems()[i];
        	Date date = DateUtil.getDateF(dayInfo.getDate());
        	if(DateUtil.isSameDay(curDate, date)){
            	index = i;
            	break;
            }
    	}
    	
    	// An index of -1 means today was not found.
    	if(index != -1){
            // Two limits apply: i stays below length, and index+i stays below length. Example:
            // with 10 entries and today at 5, this returns 5..9. With 3 entries and today at 0, it
            // returns 0, 1 and 2.
            for(int i =0 ;i < 7 ; i++ ){
            	if(i < (roomInfo.getCalPrice().getItems().length)
            			&& index + i < roomInfo.getCalPrice().getItems().length){
            		curWeekDayInfos.add(roomInfo.getCalPrice().getItems()[index+i]);
            	}
            }
    	}
    	
        return curWeekDayInfos;
    }
}
