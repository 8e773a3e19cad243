/*
 * Turns the room lists held by the three room list models into RoomListViewItem rows for a list,
 * rebuilding the full row list from the model whenever it reports a change. The model's class
 * decides whose getRooms is read, and roomInfos keeps that model's list so createItemView can
 * build each RoomListView from the RoomSimpleInfo at the row's index, together with the type given
 * to the constructor. The setRoomItems and setRoomItemsArray methods replace the rows directly
 * from a caller's data.
 */
package com.raltalia.landlord.pages.roomlist.data;

import android.content.Context;
import android.view.View;

import com.raltalia.common.adapter.BaseListAdapter;
import com.raltalia.common.model.Model;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.pages.roomlist.view.RoomListView;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends BaseListAdapter {

    /**
     * Passed unchanged to every RoomListView this adapter creates.
     */
    private int type = 0;

    private ArrayList<RoomListViewItem> roomItems = new ArrayList<RoomListViewItem>();
    /**
     * After a data change this is the model's own list object, so rooms the model appends to it
     * later are seen here without reassignment.
     */
    private List<RoomSimpleInfo> roomInfos = new ArrayList<RoomSimpleInfo>();

    public RoomListAdapter(final Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public void onModelDataDidChanged(final Model model, Object[] objects) {
        // Clears first, so a model of none of the three classes leaves the rows empty.
        roomItems.clear();
        if (model instanceof OnLineRoomListModel) {
            roomItems.addAll(itemsFromRoomInfosArray(((OnLineRoomListModel) model).getRooms()));
            roomInfos = ((OnLineRoomListModel) model).getRooms();
        }
        if (model instanceof OffLineRoomListModel) {
            roomItems.addAll(itemsFromRoomInfosArray(((OffLineRoomListModel) model).getRooms()));
            roomInfos = ((OffLineRoomListModel) model).getRooms();
        }
        if (model instanceof OtherRoomListModel) {
            roomItems.addAll(itemsFromRoomInfosArray(((OtherRoomListModel) model).getRooms()));
            roomInfos = ((OtherRoomListModel) model).getRooms();
        }
        setItems(roomItems);
    }

    @Override
    public void onModelDidAppendObjects(final Model model, Object[] objects) {
        // Rebuilds roomItems from the model's full list and ignores the objects passed in.
        roomItems.clear();
        if (model instanceof OnLineRoomListModel) {
            roomItems.addAll(itemsFromRoomInfosArray(((OnLineRoomListModel) model).getRooms()));
        }
        if (model instanceof OffLineRoomListModel) {
            roomItems.addAll(itemsFromRoomInfosArray(((OffLineRoomListModel) model).getRooms()));
        }
        if (model instanceof OtherRoomListModel) {
            roomItems.addAll(itemsFromRoomInfosArray(((OtherRoomListModel) model).getRooms()));
        }
    }

    @Override
    public View createItemView(final Object item, final int index) {
        // Reads the room by position from roomInfos, not from item, so roomInfos must hold at
        // least index + 1 rooms. The setRoomItems methods do not change roomInfos, which keeps the
        // last model's list.
        RoomListView view = new RoomListView(getContext(), roomInfos.get(index), index, type);
        return view;
    }

    public void setRoomItems(final ArrayList<RoomListViewItem> roomListItems) {
        roomItems.clear();
        roomItems.addAll(roomListItems);
        setItems(roomItems);
    }

    public void setRoomItems(final Object[] objects) {
        roomItems.clear();
        // The array must really be a RoomSimpleInfo[] at run time, or the cast throws
        // ClassCastException.
        roomItems.addAll(itemsFromRoomInfos((RoomSimpleInfo[]) objects));
        setItems(roomItems);
    }

    public void setRoomItemsArray(final List<RoomSimpleInfo> objects) {
        roomItems.clear();
        roomItems.addAll(itemsFromRoomInfosArray(objects));
        setItems(roomItems);
    }

    /**
     * Unlike itemsFromRoomInfosArray, sets no index on the items; a null array gives an empty
     * list.
     */
    private List<RoomListViewItem> itemsFromRoomInfos(final RoomSimpleInfo[] rooms) {
        ArrayList<RoomListViewItem> theItems = new ArrayList<RoomListViewItem>();
        if (rooms != null) {
            for (RoomSimpleInfo aRoom : rooms) {
                RoomListViewItem aItem = new RoomListViewItem(aRoom);
                theItems.add(aItem);
            }
        }
        return theItems;
    }

    private List<RoomListViewItem> itemsFromRoomInfosArray(final List<RoomSimpleInfo> rooms) {
        ArrayList<RoomListViewItem> theItems = new ArrayList<RoomListViewItem>();
        if (rooms != null) {
            for (RoomSimpleInfo aRoom : rooms) {
                RoomListViewItem aItem = new RoomListViewItem(aRoom);
                // indexOf gives the position of the first equal room, so a room that appears twice
                // gets the first one's index for both, and each call scans the list from the
                // start.
                aItem.setIndex(rooms.indexOf(aRoom));
                theItems.add(aItem);
            }
        }
        return theItems;
    }
}
