/*
 * Shows one room row of a landlord's room list and routes its taps. Tapping the top area or the
 * calendar link opens the room detail screen, and tapping the reply link opens the comments
 * screen. The online/offline button opens a confirmation dialog before sending a state-change
 * request. The room is supplied in two ways: the four-argument constructor keeps a RoomSimpleInfo
 * for the detail intent, while setTag fills the child views from a NearbyRoomListItem and resets
 * roomIndex. Room ids for comments and state changes are read from the static room list model of
 * the fragment chosen by type, at roomIndex, so that model must already hold a row at that index.
 */
package com.raltalia.landlord.pages.roomlist.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.ResponseHandler;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.room.comments.activity.RoomCommentsActivity;
import com.raltalia.landlord.pages.room.detail.RoomDetailActivity;
import com.raltalia.landlord.pages.roomlist.OffLineRoomListFragment;
import com.raltalia.landlord.pages.roomlist.OnLineRoomListFragment;
import com.raltalia.landlord.pages.roomlist.OtherRoomListFragment;
import com.raltalia.landlord.pages.roomlist.data.NearbyRoomListItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

public class NearbyRoomListView extends LinearLayout implements
		View.OnClickListener {

	public Context mContext;
	public View layoutRoomTop;
	public View layoutDetail;
	public ImageView mainImage;
	public ImageView ivQucikOrder;
	public TextView tvRoomTitle;
	public TextView tvLeaseType;
	public TextView tvPrice;
	public TextView tvDayPrice;
	public TextView tvDisplayAddress;
	public TextView tvRoomState;
	public View llOnOffLine;
	public TextView tvOnOffLine;
	public TextView tvChangeRoomCalendar;
	public TextView tvReplyComment;
	/**
	 * Set only by the four-argument constructor; it is the object passed as the "room_detail"
	 * extra when the detail screen is opened.
	 */
	public RoomSimpleInfo roomInfo;
	/**
	 * Position of this room in the static room list model of the fragment picked by type; setTag
	 * overwrites it with the item's index.
	 */
	public int roomIndex;
	private DisplayImageOptions imageOptions;
	public ImageView ivLine1;
	/**
	 * Picks the source list: 0 reads OnLineRoomListFragment, 1 reads OffLineRoomListFragment and 2
	 * reads OtherRoomListFragment. It is also passed on as the "type" extra.
	 */
	public int type = 0;

	public NearbyRoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public NearbyRoomListView(Context context, Object detail, int index,
			int type) {
		super(context);
		mContext = context;
		roomInfo = (RoomSimpleInfo) detail;
		roomIndex = index;
		this.type = type;
		this.initView();

	}

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this view, which is
	 * what lets the findViewById calls below find them.
	 */
	private void initView() {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.room_resource_page_list_item, this, true);
		layoutRoomTop = findViewById(R.id.layout_room_top);
		mainImage = (ImageView) findViewById(R.id.room_image);
		tvRoomTitle = (TextView) findViewById(R.id.tv_room_name);
		tvLeaseType = (TextView) findViewById(R.id.leaseType);
		tvDisplayAddress = (TextView) findViewById(R.id.displayAddress);
		tvPrice = (TextView) findViewById(R.id.promotionPrice);
		ivQucikOrder = (ImageView) findViewById(R.id.room_express_book_icon);
		tvRoomState = (TextView) findViewById(R.id.room_state);
		layoutDetail = findViewById(R.id.layout_detail);
		llOnOffLine = findViewById(R.id.ll_on_off_line);
		ivLine1 = (ImageView) findViewById(R.id.iv_line1);
		tvOnOffLine = (TextView) findViewById(R.id.tv_on_off_line);
		tvOnOffLine.setOnClickListener(this);
		tvChangeRoomCalendar = (TextView) findViewById(R.id.tv_more_cal);
		tvChangeRoomCalendar.setOnClickListener(this);
		tvReplyComment = (TextView) findViewById(R.id.tv_reply_comment);
		tvReplyComment.setOnClickListener(this);
		layoutRoomTop.setOnClickListener(this);

		// An empty URI or a failed load falls back to the room thumbnail drawable, and resetting
		// before loading clears the image a reused row was showing.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.room_thumbnails)
				.showImageOnFail(R.drawable.room_thumbnails)
				.resetViewBeforeLoading().cacheOnDisc().cacheInMemory().build();

	}

	/**
	 * Every time the tag is set, the row is bound again, so the data must be a NearbyRoomListItem
	 * or the cast throws.
	 */
	@Override
	public void setTag(Object data) {
		super.setTag(data);
		NearbyRoomListItem item = (NearbyRoomListItem) data;
		roomIndex = item.getIndex();
		Log.i("yyyy", "setTag.." + item.getRoomId() + " " + roomIndex);

		LandlordApplication.imageLoader.displayImage(item.getMainImageUrl(),
				mainImage,imageOptions);

		if (item.isExpressBook())
			ivQucikOrder.setVisibility(View.GONE);

		else
			ivQucikOrder.setVisibility(View.GONE);

		// Html.fromHtml removes markup from the title and address, and toString drops the
		// resulting spans so only plain text is shown.
		tvRoomTitle.setText(Html.fromHtml(item.getRoomTitle()).toString());
		tvPrice.setText(item.getDayPrice());
		tvDisplayAddress.setText(Html.fromHtml(item.getAddress()).toString());
		tvRoomState.setText(item.getRoomInfo().getStateDesc());
		// The lease label is built from its parts. For example, rank name "A" and 2 bedrooms give
		// "A2居"; a null rank and 0 bedrooms give an empty label.
		String leaseType = "";
		if (item.getRoomrankName() != null)
			leaseType += item.getRoomrankName();
		if (item.getBedRoomNum() != 0) {
			leaseType += item.getBedRoomNum();
			leaseType += "居";
		}
		tvLeaseType.setText(leaseType);

		// 0: no button, 1: online button, 2: offline button
		switch (item.getRoomInfo().getOnlineButtonType()) {
		case 0: {
			llOnOffLine.setVisibility(View.GONE);
			ivLine1.setVisibility(View.GONE);
			// The button type is stored as the tag so that onClick can read it back as the action
			// (1 means online, 2 means offline).
			tvOnOffLine.setTag(item.getRoomInfo().getOnlineButtonType());
			break;
		}
		case 1: {
			tvOnOffLine.setText(mContext.getString(R.string.room_operate_online));
			tvOnOffLine.setTag(item.getRoomInfo().getOnlineButtonType());
			llOnOffLine.setVisibility(View.VISIBLE);
			ivLine1.setVisibility(View.VISIBLE);
			break;
		}
		case 2: {
			tvOnOffLine.setText(mContext.getString(R.string.room_operate_offline));
			tvOnOffLine.setTag(item.getRoomInfo().getOnlineButtonType());
			llOnOffLine.setVisibility(View.VISIBLE);
			ivLine1.setVisibility(View.VISIBLE);
			break;
		}
		// Any other value leaves the button's text and visibility as an earlier bind left them.
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == layoutRoomTop || view == tvChangeRoomCalendar) {
			MobclickAgent.onEvent(mContext, "change_realstate");
			Intent intent = new Intent(mContext, RoomDetailActivity.class);
			intent.putExtra("room_detail", roomInfo);
			intent.putExtra("type", type);
			intent.putExtra("room_index", roomIndex);
			Log.i("yyyy", "NearByRoomfragement onClick.." + roomInfo.getRoomId()
					+ "  " + roomIndex);
			mContext.startActivity(intent);
		} else if (view == tvOnOffLine) {
			// The tag was stored as a boxed int by setTag, so setTag must have run before this
			// button can be tapped.
			int action = (Integer) view.getTag();
			roomOnOff(action);
		} else if (view == tvReplyComment) {
			// For a type outside 0–2 none of the cases match, and the id stays 0.
			long rooomId = 0;
			switch (type) {
			case 0:
				rooomId = OnLineRoomListFragment.roomListModel
						.getRooms().get(roomIndex).getRoomId();
				break;
			case 1:
				rooomId = OffLineRoomListFragment.roomListModel
						.getRooms().get(roomIndex).getRoomId();
				break;
			case 2:
				rooomId = OtherRoomListFragment.roomListModel
						.getRooms().get(roomIndex).getRoomId();
				break;
			}
			
			Intent intent = new Intent(mContext, RoomCommentsActivity.class);
			MobclickAgent.onEvent(mContext, "view_comments");
			intent.putExtra("room_id", rooomId);
			intent.putExtra("type", type);
			intent.putExtra("room_index", roomIndex);
			Log.i("yyyy", "NearByRoomfragement onClick.." + roomInfo.getRoomId()
					+ "  " + roomIndex);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Sets the message only for action 1 or 2. The request is sent only from the OK button, and
	 * Cancel just dismisses the dialog.
	 */
	protected void roomOnOff(final int action) {
		AlertDialog.Builder bulder = new AlertDialog.Builder(mContext);
		if(action==1)
		bulder.setMessage(mContext.getString(R.string.room_online));
		else if (action==2)
			bulder.setMessage(mContext.getString(R.string.room_offline));
		bulder.setPositiveButton(mContext.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.i("yyyy","handle onoffline..00000");
						if(action==1)
							MobclickAgent.onEvent(mContext, "room_online");
						else if(action==2)
							MobclickAgent.onEvent(mContext, "room_offline");
						// The id is looked up when OK is pressed rather than when the dialog
						// opens, so it reflects the model's contents at that moment.
						long roomId = 0;
						switch (type) {
						case 0:
							roomId = OnLineRoomListFragment.roomListModel
									.getRooms().get(roomIndex).getRoomId();
							break;
						case 1:
							roomId = OffLineRoomListFragment.roomListModel
									.getRooms().get(roomIndex).getRoomId();
							break;
						case 2:
							roomId = OtherRoomListFragment.roomListModel
									.getRooms().get(roomIndex).getRoomId();
							break;
						}
						// The request carries the room id and action, reports back to the handler
						// below, and runs on the application's shared HTTP engine.
						HttpRequest request = LandlordRequestFactory
								.createRoomOnOffRequest(roomId, action);
						request.setResponseHandler(new ResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(Object content) {
								super.onSuccess(content);
								Log.i("yyyy","handle onoffline.."+content);
								// After success the list the row came from and the list the room
								// moved to are reloaded. A type outside 0–2 reloads nothing.
								switch (type) {
								case 0:
								case 1:
									OnLineRoomListFragment.roomListModel
											.loadData();
									OffLineRoomListFragment.roomListModel
											.loadData();
									break;
								case 2:
									OtherRoomListFragment.roomListModel
											.loadData();
									// For type 2, only the list matching the action (online for 1,
									// offline for 2) is reloaded along with the source list.
									if (action == 1)
										OnLineRoomListFragment.roomListModel
												.loadData();
									else if (action == 2)
										OffLineRoomListFragment.roomListModel
												.loadData();
									break;
								}
							}

							// On failure, only a log line is written. No list is reloaded and the
							// row is left unchanged.
							@Override
							public void onFailure(Exception error) {
								super.onFailure(error);
								Log.i("yyyy","handle onoffline..onFailure.."+error.getLocalizedMessage());
							}
						});
						request.start(LandlordApplication.getInstance()
								.getHttpEngine());
					}
				}).setNegativeButton(mContext.getString(android.R.string.cancel), null);
		bulder.show();
	}
}
