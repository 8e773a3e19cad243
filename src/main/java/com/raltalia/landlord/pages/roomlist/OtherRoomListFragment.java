package com.raltalia.landlord.pages.roomlist;

import com.raltalia.common.model.HttpRequestModel;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.pages.roomlist.data.OtherRoomListModel;

/**
 * The 其他 tab of the room list (type 2).
 */
public class OtherRoomListFragment extends BaseRoomListFragment {

	/**
	 * Static so the row, detail and price screens can look rooms up by index; each initWithModel
	 * call replaces it.
	 */
	public static OtherRoomListModel roomListModel;

	/**
	 * Call before the fragment is shown, because createModel reads the field set here.
	 */
	public void initWithModel(OtherRoomListModel model) {
		roomListModel = model;
	}

	@Override
	protected int getListType() {
		return 2;
	}

	@Override
	protected HttpRequestModel<RoomSimpleInfo> getRoomListModel() {
		return roomListModel;
	}

	@Override
	protected String getEmptyText() {
		return "您还没有其他状态的房源";
	}
}
