package com.raltalia.landlord.pages.roomlist;

import com.raltalia.common.model.HttpRequestModel;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.pages.roomlist.data.OffLineRoomListModel;

/**
 * The 下线 tab of the room list (type 1).
 */
public class OffLineRoomListFragment extends BaseRoomListFragment {

	/**
	 * Static so the row, detail and price screens can look rooms up by index; each initWithModel
	 * call replaces it.
	 */
	public static OffLineRoomListModel roomListModel;

	/**
	 * Call before the fragment is shown, because createModel reads the field set here.
	 */
	public void initWithModel(OffLineRoomListModel model) {
		roomListModel = model;
	}

	@Override
	protected int getListType() {
		return 1;
	}

	@Override
	protected HttpRequestModel<RoomSimpleInfo> getRoomListModel() {
		return roomListModel;
	}

	@Override
	protected String getEmptyText() {
		return "您还没有已经下线的房源";
	}
}
