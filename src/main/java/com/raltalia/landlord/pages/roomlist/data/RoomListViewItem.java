package com.raltalia.landlord.pages.roomlist.data;

import com.raltalia.landlord.beans.RoomSimpleInfo;

/**
 * A row of the room lists; the row view binds it as a NearbyRoomListItem.
 */
public class RoomListViewItem extends NearbyRoomListItem {

	public RoomListViewItem(RoomSimpleInfo info) {
		super(info);
	}
}
