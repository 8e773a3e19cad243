package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * The "data" object of a room's calendar price request: its days from startDate to endDate and
 * the room's name and state.
 */
public class RoomCalendarListResponse implements Serializable {
    private RoomCalendarDayInfo[] items;
    private String startDate;
    private String endDate;
    private String name;
    private int onlineButtonType;
    private String stateDesc;
    private String typeDesc;

    public RoomCalendarDayInfo[] getItems() {
        return items;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getName() {
        return name;
    }

    public int getOnlineButtonType() {
        return onlineButtonType;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public String getTypeDesc() {
        return typeDesc;
    }
}
