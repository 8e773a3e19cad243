package com.raltalia.landlord.pages.roomlist.total;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltalia.common.activitys.BaseActivity;
import com.raltalia.landlord.pages.room.detail.RoomAllDetailActivity;
import com.raltalia.landlord.pages.roomlist.OnLineRoomListFragment;
import com.raltalia.landlord.pages.roomlist.data.OnLineRoomListModel;
import com.raltalia.landlord.pages.roomlist.data.RoomListAdapter;
import com.raltalia.landlord.pages.roomlist.view.RoomListNavigationView;

/**
 * 所有房源
 * All rooms of the online list, titled "所有房源(共n套)" with a back button. A row opens the
 * room's calendar in RoomAllDetailActivity by its index in the online list. Opened only once
 * OnLineRoomListFragment.roomListModel is set.
 */
public class RoomAllListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private RoomListNavigationView navigationView;
	private RoomListAdapter roomListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnLineRoomListModel model = OnLineRoomListFragment.roomListModel;

		ListView listView = new ListView(this);
		roomListAdapter = new RoomListAdapter(this, 0);
		// Takes the rooms the online list already holds.
		roomListAdapter.onModelDataDidChanged(model, null);
		listView.setAdapter(roomListAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);

		navigationView = new RoomListNavigationView(this);
		setNavigationBarView(navigationView);
		navigationView.setFinishCallback(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
		navigationView.updateRoomTotalNum(true, model.getRooms() == null ? 0 : model.getRooms().size());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, RoomAllDetailActivity.class);
		intent.putExtra("room_index", position);
		startActivity(intent);
	}
}
