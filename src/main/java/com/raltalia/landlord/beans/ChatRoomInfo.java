/*
 * Serializable holder for a single RoomSimpleInfo, with one getter and setter.
 */
package com.raltalia.landlord.beans;

import java.io.Serializable;

public class ChatRoomInfo implements Serializable {
    private RoomSimpleInfo roomDetail;

    public RoomSimpleInfo getRoomDetail() {
        return roomDetail;
    }

    public void setRoomDetail(RoomSimpleInfo roomDetail) {
        this.roomDetail = roomDetail;
    }
}
