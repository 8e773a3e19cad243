/*
 * Keeps an in-memory room list backed by the user database and replaced whenever the message
 * center reports a new list. The constructor builds the DAO before it registers the listener,
 * because handleNewRoomList writes through roomDao. getAllRoom loads from the database on first
 * use. Later calls return the cached list until a non-empty update replaces it.
 */
package com.raltalia.landlord.manager;

import android.content.Context;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomDetail;
import com.raltalia.landlord.database.RoomDao;
import com.raltalia.landlord.messagecenter.IUpdateRoomListListener;

import java.util.ArrayList;
import java.util.List;

public class RoomListManager {
    private static Logger logger = new Logger(RoomListManager.class);

    private Context context;

    private RoomDao roomDao;

    private IUpdateRoomListListener updateRoomListListener;

    /**
     * Null until the first getAllRoom call or the first non-empty update. A null or empty database
     * result still leaves an empty cached list, so the database is not queried again.
     */
    private ArrayList<RoomDetail> rooms;

    public RoomListManager(Context context) {
        this.context = context;

        createDao();
        createRoomListUpdateListener();

        logger.i("room list manager created");
    }

    public List<RoomDetail> getAllRoom() {
        if (rooms == null) {
            rooms = new ArrayList<RoomDetail>();

            List<RoomDetail> roomsInDb = roomDao.queryAllRooms();
            if (roomsInDb != null && roomsInDb.size() > 0) {
                rooms.addAll(roomsInDb);
            }
        }

        return rooms;
    }

    /**
     * A linear search through getAllRoom, so it may trigger the first database load; it returns
     * null when no room has that id.
     */
    public RoomDetail getRoomById(long roomId) {
        for (RoomDetail room : getAllRoom()) {
            if (room.getRoomId() == roomId) {
                return room;
            }
        }

        return null;
    }

    private void createDao() {
        roomDao = new RoomDao(LandlordApplication.getInstance().getUserDatabaseHelper());
    }

    private void createRoomListUpdateListener() {
        updateRoomListListener = new IUpdateRoomListListener() {
            @Override
            public void onRoomListUpdated(List<RoomDetail> rooms, long updateTimeStamp) {
                handleNewRoomList(rooms);
            }
        };

        LandlordApplication.getInstance().getMessageCenter()
                .addUpdateRoomListListener(updateRoomListListener);
    }

    private void handleNewRoomList(List<RoomDetail> newRoomList) {
        logger.i("handleNewRoomList:%s", newRoomList);

        // A null or empty list is ignored, so the table and the cache stay as they were. Otherwise
        // the table is wiped and rewritten, and the cache is replaced by a new copy, so a list
        // returned earlier by getAllRoom no longer shows updates.
        if (newRoomList != null && newRoomList.size() > 0) {
            roomDao.deleteAllRooms();
            roomDao.updateAllRooms(newRoomList);

            rooms = new ArrayList<RoomDetail>(newRoomList);
        }
    }
}
