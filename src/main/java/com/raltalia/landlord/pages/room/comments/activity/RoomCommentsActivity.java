package com.raltalia.landlord.pages.room.comments.activity;

import android.os.Bundle;

import com.raltalia.common.activitys.BaseActivity;

/**
 * 房源评价模块
 * The comments and scores of one room (extra room_id), with a back button in the title bar.
 */
public class RoomCommentsActivity extends BaseActivity {

	private RoomCommentListNavigationView navigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved state is restored: the fragment keeps its room id in a field, so it is built
		// anew from the intent every time.
		super.onCreate(null);
		long roomId = getIntent().getLongExtra("room_id", 0);

		navigationView = new RoomCommentListNavigationView(this);
		setNavigationBarView(navigationView);
		navigationView.setFinishCallback(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
		navigationView.updateTitle("房源评价");

		// The fragment reads only the room id; total and successful orders are not known here.
		showFragment(new RoomCommentsFragment(roomId, 0, 0));
	}
}
