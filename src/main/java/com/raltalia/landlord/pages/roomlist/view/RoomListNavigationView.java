/*
 * Title bar for the room list screens. It shows a room count or a title and passes button taps to
 * Runnables supplied by the host. initView registers no click listeners; only updateTitle and
 * updateRoomTotalNum choose which buttons are visible and attach this view as their listener.
 * onClick runs the stored Runnable directly, so the matching setter must be called before a button
 * is made clickable.
 */
package com.raltalia.landlord.pages.roomlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.landlord.R;

public class RoomListNavigationView extends LinearLayout implements
		View.OnClickListener {

	private View layoutTotalNum;
	private TextView tvRoomTotalNum;
	private ImageView ivArrowDown;
	private Button btnCall;
	private Button btnBack;
	private Button btnSetting;
	private ImageView iv_new;
	@SuppressWarnings("unused")
	private Context mContext;
	private Runnable roomAllListCallback;
	private Runnable settingCallback;
	private Runnable callCallback;
	private Runnable finishCallback;

	public RoomListNavigationView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public Runnable getRoomAllListCallback() {
		return roomAllListCallback;
	}

	public void setRoomAllListCallback(Runnable runnable) {
		this.roomAllListCallback = runnable;
	}

	public Runnable getSettingCallback() {
		return settingCallback;
	}

	public void setSettingCallback(Runnable runnable) {
		this.settingCallback = runnable;
	}

	public Runnable getCallCallback() {
		return callCallback;
	}

	public void setCallCallback(Runnable runnable) {
		this.callCallback = runnable;
	}

	public Runnable getFinishCallback() {
		return finishCallback;
	}

	public void setFinishCallback(Runnable runnable) {
		this.finishCallback = runnable;
	}

	public RoomListNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.room_resouce_title_bar, this, true);

		layoutTotalNum = findViewById(R.id.layout_totalNum);
		tvRoomTotalNum = (TextView) findViewById(R.id.tv_totalNum);
		ivArrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
		btnCall = (Button) findViewById(R.id.btn_call);
		btnSetting = (Button) findViewById(R.id.btn_setting);
		btnBack = (Button) findViewById(R.id.btn_navigation_back);
		iv_new = (ImageView) findViewById(R.id.iv_new);
	}

	/**
	 * Shows a plain title with the settings and call buttons enabled, and leaves the back button
	 * as it was.
	 */
	public void updateTitle(String title) {
		tvRoomTotalNum.setText(title);
		layoutTotalNum.setOnClickListener(null);
		ivArrowDown.setVisibility(View.GONE);
		btnSetting.setVisibility(View.VISIBLE);
		btnSetting.setOnClickListener(RoomListNavigationView.this);
		btnCall.setVisibility(View.VISIBLE);
		btnCall.setOnClickListener(RoomListNavigationView.this);
	}

	/**
	 * For example, isAllRoom false with 12 rooms shows "共12套" plus the settings and call buttons.
	 * With isAllRoom true, the count is shown as "所有房源(共12套)", and only the back button is shown
	 * and wired. The false branch does not change the back button.
	 */
	public void updateRoomTotalNum(boolean isAllRoom, int roomTotalNum) {
		if (isAllRoom) {
			tvRoomTotalNum.setText(String.format("所有房源(共%d套)", roomTotalNum));
			layoutTotalNum.setOnClickListener(null);
			ivArrowDown.setVisibility(View.GONE);
			btnSetting.setVisibility(View.GONE);
			btnSetting.setOnClickListener(null);
			btnCall.setVisibility(View.GONE);
			btnCall.setOnClickListener(null);
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(this);
		} else {
			tvRoomTotalNum.setText(String.format("共%d套", roomTotalNum));
			layoutTotalNum.setOnClickListener(null);
			ivArrowDown.setVisibility(View.GONE);
			btnSetting.setVisibility(View.VISIBLE);
			btnSetting.setOnClickListener(this);
			btnCall.setVisibility(View.VISIBLE);
			btnCall.setOnClickListener(this);
		}
	}

	/**
	 * The tapped view is matched by identity against the stored children, and each match runs its
	 * Runnable on the calling thread.
	 */
	public void onClick(View v) {
		if (v == layoutTotalNum)
			getRoomAllListCallback().run();
		else if (v == btnSetting)
			getSettingCallback().run();
		else if (v == btnCall)
			getCallCallback().run();
		else if (v == btnBack)
			getFinishCallback().run();
	}

	/**
	 * INVISIBLE hides the marker but keeps its space in the layout, so the bar's other views do
	 * not shift.
	 */
	public void showBtnNew(boolean isShow) {
		if (isShow)
			iv_new.setVisibility(View.VISIBLE);
		else
			iv_new.setVisibility(View.INVISIBLE);
	}

}
