/*
 * Serializable response for a room list: counts of online, offline and other rooms, an overall
 * room_count, and the rooms, which @SerializedName reads from the JSON key room_array.
 */
package com.raltalia.landlord.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomListResponse implements Serializable {
    /**
     * Each count is kept as received; nothing here checks that the three counts add up to
     * room_count or to rooms.length.
     */
    private int roomOnlineCount;
    private int roomOfflineCount;
    private int roomOtherCount;
    private int room_count;

    @SerializedName("room_array")
    @Expose
    private RoomSimpleInfo[] rooms;

    public int getRoomOnlineCount() {
        return roomOnlineCount;
    }

    public void setRoomOnlineCount(int roomOnlineCount) {
        this.roomOnlineCount = roomOnlineCount;
    }

    public int getRoomOfflineCount() {
        return roomOfflineCount;
    }

    public void setRoomOfflineCount(int roomOfflineCount) {
        this.roomOfflineCount = roomOfflineCount;
    }

    public int getRoomOtherCount() {
        return roomOtherCount;
    }

    public void setRoomOtherCount(int roomOtherCount) {
        this.roomOtherCount = roomOtherCount;
    }

    public int getRoom_count() {
        return room_count;
    }

    public void setRoom_count(int room_count) {
        this.room_count = room_count;
    }

    public RoomSimpleInfo[] getRooms() {
        return rooms;
    }

    public void setRooms(RoomSimpleInfo[] rooms) {
        this.rooms = rooms;
    }
}
