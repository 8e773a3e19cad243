/*
 * A title bar for the room comment pages. It inflates room_comment_title_bar and runs
 * caller-supplied Runnables when its buttons are tapped. updateTitle and updateRoomTotalNum set
 * the title text and choose which buttons are visible and clickable. onClick maps the tapped view
 * to its callback.
 */
package com.raltalia.landlord.pages.room.comments.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.landlord.R;

/**
 * 房源评价模块-导航栏
 * 
 */
public class RoomCommentListNavigationView extends LinearLayout implements View.OnClickListener {

	private TextView tvRoomTotalNum;
	private Button btnCall;
	private Button btnSetting;
	private Button btnBack;
	private ImageView iv_new;
	private ImageView ivArrowDown;
	private View layoutTotalNum;
	private Context mContext;
	/**
	 * Each callback is run without a null check, so it must be set before its view can receive
	 * taps.
	 */
	private Runnable roomAllListCallback;   //所有房源
	private Runnable settingCallback;
	private Runnable callCallback;
	private Runnable finishCallback;
	public Runnable getRoomAllListCallback() {
		return roomAllListCallback;
	}
	public void setRoomAllListCallback(Runnable roomAllListCallback) {
		this.roomAllListCallback = roomAllListCallback;
	}
	public Runnable getSettingCallback() {
		return settingCallback;
	}
	public void setSettingCallback(Runnable settingCallback) {
		this.settingCallback = settingCallback;
	}
	
	public Runnable getCallCallback() {
		return callCallback;
	}
	public void setCallCallback(Runnable callCallback) {
		this.callCallback = callCallback;
	}
	public Runnable getFinishCallback() {
		return finishCallback;
	}
	public void setFinishCallback(Runnable finishCallback) {
		this.finishCallback = finishCallback;
	}
	public RoomCommentListNavigationView(Context context) {
		super(context);
		this.mContext = context;
		
		initView();
	}

	public RoomCommentListNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
		initView();
	}

	/**
	 * Only looks up the child views. Click listeners are attached later by the update methods.
	 */
	private void initView() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.room_comment_title_bar, this, true);
		
		layoutTotalNum = findViewById(R.id.layout_totalNum);
		tvRoomTotalNum = (TextView) findViewById(R.id.tv_totalNum);
		ivArrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
		btnCall = (Button) findViewById(R.id.btn_call);
		btnSetting = (Button) findViewById(R.id.btn_setting);
		btnBack = (Button)findViewById(R.id.btn_navigation_back);
		iv_new = (ImageView)findViewById(R.id.iv_new);
	}

	/**
	 * Shows a plain title with only the back button active. It does not change the setting or call
	 * buttons.
	 */
	public void updateTitle(String message) {
		tvRoomTotalNum.setText(message);
		
		layoutTotalNum.setOnClickListener(null);
		ivArrowDown.setVisibility(View.GONE);
		
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
	}
	
	/**
	 * For 12 rooms, isAll gives "所有房源(共12套)" with only back active. Otherwise it gives "共12套" with
	 * setting and call active.
	 */
	public void updateRoomTotalNum(boolean isAll, int totalNum) {
		if (isAll) {
			tvRoomTotalNum.setText(String.format("所有房源(共%d套)", totalNum));
			layoutTotalNum.setOnClickListener(null);
			ivArrowDown.setVisibility(View.GONE);
			btnSetting.setVisibility(View.GONE);
			btnSetting.setOnClickListener(null);
			btnCall.setVisibility(View.GONE);
			btnCall.setOnClickListener(null);
			
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(this);
		} else {
			tvRoomTotalNum.setText(String.format("共%d套", totalNum));
			layoutTotalNum.setOnClickListener(null);
			ivArrowDown.setVisibility(View.GONE);
			btnSetting.setVisibility(View.VISIBLE);
			btnSetting.setOnClickListener(this);
			btnCall.setVisibility(View.VISIBLE);
			btnCall.setOnClickListener(this);
		}
	}

	/**
	 * Compares the view by identity. A view with no matching branch does nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view == layoutTotalNum) {
			getRoomAllListCallback().run();
		} else if (view == btnSetting) {
			getSettingCallback().run();
		} else if (view == btnCall) {
			getCallCallback().run();
		} else if (view == btnBack) {
			getFinishCallback().run();
		}
	}

	/**
	 * INVISIBLE keeps the badge's space in the layout, unlike GONE.
	 */
	public void showBtnNew(boolean isVisible) {
		if (isVisible == true) {
			this.iv_new.setVisibility(View.VISIBLE);
		}else {
			this.iv_new.setVisibility(View.INVISIBLE);
		}
	}
}
