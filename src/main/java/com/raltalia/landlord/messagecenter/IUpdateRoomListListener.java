package com.raltalia.landlord.messagecenter;

import com.raltalia.landlord.beans.RoomDetail;

import java.util.List;

/**
 * 房源列表更新的监听器
 */
public interface IUpdateRoomListListener {
    /**
     * @param rooms 在线的房源
     * @param updateTimeStamp 服务器的更新时间戳
     */
    void onRoomListUpdated(List<RoomDetail> rooms, long updateTimeStamp);
}
