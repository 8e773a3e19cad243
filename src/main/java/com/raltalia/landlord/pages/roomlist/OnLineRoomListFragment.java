package com.raltalia.landlord.pages.roomlist;

import com.raltalia.common.model.HttpRequestModel;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.pages.roomlist.data.OnLineRoomListModel;

/**
 * The 在线 tab of the room list (type 0).
 */
public class OnLineRoomListFragment extends BaseRoomListFragment {

	/**
	 * Static so the row, detail and price screens can look rooms up by index; each initWithModel
	 * call replaces it.
	 */
	public static OnLineRoomListModel roomListModel;

	/**
	 * Call before the fragment is shown, because createModel reads the field set here.
	 */
	public void initWithModel(OnLineRoomListModel model) {
		roomListModel = model;
	}

	@Override
	protected int getListType() {
		return 0;
	}

	@Override
	protected HttpRequestModel<RoomSimpleInfo> getRoomListModel() {
		return roomListModel;
	}

	@Override
	protected String getEmptyText() {
		return "您还没有已经上线的房源，快去电脑上修改吧";
	}
}
