/*
 * Shows the shared RoomListModel's rooms in a pull-to-refresh list, with loading more pages
 * switched off. After each finished load, and whenever the calendar update manager calls
 * UpdateRoomListInfo, the adapter is refilled from the model's room list and set on the list
 * again. The calendar listener is added in onCreateView and removed in onDestroyView. A tap on a
 * row builds an Intent that carries that room and its position.
 */
package com.raltalia.landlord.pages.roomlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.common.adapter.BaseListAdapter;
import com.raltalia.common.fragment.ListViewFragment;
import com.raltalia.common.model.Model;
import com.raltalia.common.views.RefreshListView;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.pages.calendar.manager.CalendarUpdateManager;
import com.raltalia.landlord.pages.room.detail.RoomDetailActivity;
import com.raltalia.landlord.pages.roomlist.data.RoomListAdapter;
import com.raltalia.landlord.pages.roomlist.data.RoomListModel;
import com.raltalia.landlord.pages.roomlist.data.RoomListViewItem;

import java.io.Serializable;

/**
 * 房源列表的fragment
 *
 */
@SuppressLint("ValidFragment")
public class RoomListFragment extends ListViewFragment<RoomSimpleInfo> implements
        RefreshListView.OnItemClickListener {

    /**
     * Static, so the model outlives fragment instances and the activity can test it for null
     * before opening the all-rooms list.
     */
    public static RoomListModel roomListModel;// 使用Model获取网络房源数据

    private RoomListAdapter roomListAdapter;

	private UpdateRoomListListenerImpl updateRoomListListenerImpl = new UpdateRoomListListenerImpl();

    /**
     * Must be called before createModel runs, since createModel hands this same field to setModel;
     * passing null would fail on addListener.
     */
    public void initWithModel(RoomListModel model) {
        roomListModel = model;
        // The fragment itself listens, so its onModelDidFinishLoad override fills the adapter.
        roomListModel.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        roomListAdapter = new RoomListAdapter(getActivity(), 0);

        containerView = (ViewGroup) inflater
                .inflate(R.layout.room_list_fragment, null, false);

        listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh);
        // Only pull-to-refresh is enabled; no extra pages are requested from the list.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(getAdapter());
        listView.setRefreshListViewListener(this);
        getAdapter().setAdapterListener(this);
        // 对外暴露接口，用于更新房源列表
        LandlordApplication.getInstance().getCalendarManager().addUpdateRoomListListener(updateRoomListListenerImpl);
        return containerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LandlordApplication.getInstance().getCalendarManager().removeUpdateRoomListListener(updateRoomListListenerImpl);
    }

    @Override
    protected void createModel() {
        super.createModel();
        setModel(roomListModel);
    }

    @Override
    public BaseListAdapter getAdapter() {
        return roomListAdapter;
    }

    // 重写onModelDidFinishLoad方法将listView的加载完成
    @Override
    public void onModelDidFinishLoad(Model model) {
        super.onModelDidFinishLoad(model);
        // Load-more is switched off again after every load, whatever hasMoreData the model
        // reports.
        listView.setPullLoadEnable(false);
        roomListAdapter.setRoomItemsArray(roomListModel.getRooms());
        // Setting the adapter again rebuilds the rows from the new array.
        listView.setAdapter(roomListAdapter);
    }

    @Override
    protected void configEmptyView(View v) {
        super.configEmptyView(v);
        ImageView icon = (ImageView) v.findViewById(R.id.iv_model_fragment_empty_icon);
        TextView title = (TextView) v.findViewById(R.id.tv_model_fragment_empty_title);
        icon.setBackgroundResource(R.drawable.order_is_null);
        title.setText("您还没有已经上线的房源，快去电脑上修改吧");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below zero are ignored.
        if (position >= 0) {
            RoomListViewItem searchRoomListViewItem = (RoomListViewItem) roomListAdapter
                    .getItem(position);
            if (searchRoomListViewItem != null) {
                // 跳转至房源详情页面
                Intent intent = new Intent(getActivity(), RoomDetailActivity.class);
                // The room is read from the model's list at the same index, so adapter rows and
                // model rooms are assumed to be in the same order.
                intent.putExtra("room_detail", (Serializable) roomListModel.getRooms().get(position));
                intent.putExtra("room_index", position);
            }
        }

    }

    /**
     * 房源列表更新时刷新列表
     *
     */
    private class UpdateRoomListListenerImpl implements
            CalendarUpdateManager.UpdateRoomListListener {

        @Override
        public void UpdateRoomListInfo() {
            // Example: with row 4 first visible and 10 rows, the list reopens at row 5; with row 9
            // first visible it stays at 9, the last row.
            int index = listView.getFirstVisiblePosition();
            roomListAdapter.setRoomItemsArray(roomListModel.getRooms());
            listView.setAdapter(roomListAdapter);
            listView.setSelection(index + 1 < listView.getCount() ? index + 1 : index);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
