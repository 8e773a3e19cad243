package com.raltalia.landlord.pages.roomlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.common.fragment.ListViewFragment;
import com.raltalia.common.model.HttpRequestModel;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.pages.calendar.manager.CalendarUpdateManager;
import com.raltalia.landlord.pages.roomlist.data.RoomListAdapter;

/**
 * 房源列表的fragment
 * One tab of the room list (0 online, 1 offline, 2 other). Each subclass keeps its model in a
 * static field, where the row, detail and price screens look rooms up by list type and index.
 * Pull to refresh reloads; a full page of 100 lets the list load the next one.
 */
public abstract class BaseRoomListFragment extends ListViewFragment<RoomSimpleInfo> {

	private RoomListAdapter roomListAdapter;

	private UpdateRoomListListenerImpl updateRoomListListenerImpl = new UpdateRoomListListenerImpl();

	/**
	 * 0 online, 1 offline, 2 other: the list the rows of this tab read from.
	 */
	protected abstract int getListType();

	protected abstract HttpRequestModel<RoomSimpleInfo> getRoomListModel();

	protected abstract String getEmptyText();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		roomListAdapter = new RoomListAdapter(getActivity(), getListType());
		setAdapter(roomListAdapter);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// 对外暴露接口，用于更新房源列表
		LandlordApplication.getInstance().getCalendarManager().addUpdateRoomListListener(updateRoomListListenerImpl);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LandlordApplication.getInstance().getCalendarManager().removeUpdateRoomListListener(updateRoomListListenerImpl);
	}

	@Override
	protected int getFragmentContentResourceId() {
		return R.layout.room_list_fragment;
	}

	@Override
	protected void createModel() {
		setModel(getRoomListModel());
	}

	@Override
	protected void configEmptyView(View v) {
		super.configEmptyView(v);
		ImageView icon = (ImageView) v.findViewById(R.id.iv_model_fragment_empty_icon);
		TextView title = (TextView) v.findViewById(R.id.tv_model_fragment_empty_title);
		icon.setBackgroundResource(R.drawable.order_is_null);
		title.setText(getEmptyText());
	}

	/**
	 * 房源列表更新时刷新列表
	 * The rooms were changed in place (e.g. a new calendar), so the rows are drawn again.
	 */
	private class UpdateRoomListListenerImpl implements CalendarUpdateManager.UpdateRoomListListener {

		@Override
		public void UpdateRoomListInfo() {
			if (roomListAdapter != null) {
				roomListAdapter.notifyDataSetChanged();
			}
		}
	}
}
