/*
 * Shows one room as a card with a thumbnail, name, daily price, address and model type, and hands
 * the room's details to a listener when its recommend button is tapped. The attribute-set
 * constructor inflates the layout and binds the child views. update() then fills those views from
 * a RoomListItem and remembers the item, and onClick reads that remembered item. An instance made
 * with only a Context has no child views, so update() and the button depend on the attribute-set
 * constructor having run.
 */
package com.raltalia.landlord.pages.chat.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.common.utils.PxUtils;
import com.raltalia.common.utils.StringUtil;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomDetail;
import com.raltalia.landlord.pages.chat.item.RoomListItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ChatBottomRoomItemView extends LinearLayout implements
		View.OnClickListener {

	private Button btnRecommendGiveHer;
	private TextView tvRoomName, tvRoomPrice;
	private TextView tvRoomModelType, tvRoomModelAddress;
	private ImageView ivRoomModelIcon;
	private Context context;
	private RoomListItem roomListItem;

	/**
	 * Receives the RoomDetail of the room whose recommend button was tapped.
	 */
	public interface OnRecommendListener {
		public void onRecommendRoom(RoomDetail roomDetail);
	}

	/**
	 * While this is null, taps on the button are ignored.
	 */
	private OnRecommendListener recommendListener;

	/**
	 * Skips inflation and initView, so every view field stays null.
	 */
	public ChatBottomRoomItemView(Context context) {
		super(context);
		this.context = context;
	}

	public OnRecommendListener getRecommendListener() {
		return recommendListener;
	}

	public void setRecommendListener(OnRecommendListener recommendListener) {
		this.recommendListener = recommendListener;
	}

	public ChatBottomRoomItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.chat_bottom_room_item_view_bj, this, true);
		initView();
	}

	/**
	 * Must run after inflation, because findViewById only finds children already attached to this
	 * layout; it also makes this view the button's click handler.
	 */
	private void initView() {
		ivRoomModelIcon = (ImageView) findViewById(R.id.tv_room_model_icon);
		tvRoomName = (TextView) findViewById(R.id.tv_room_name);
		tvRoomPrice = (TextView) findViewById(R.id.tv_price);
		tvRoomModelType = (TextView) findViewById(R.id.tv_room_model_type);
		tvRoomModelAddress = (TextView) findViewById(R.id.tv_room_model_address);
		btnRecommendGiveHer = (Button) findViewById(R.id.btn_room_recommend_give_her);
		btnRecommendGiveHer.setOnClickListener(this);
	}

	/**
	 * The item is stored even when null, which disables onClick; a null item also leaves the views
	 * showing their previous contents.
	 */
	public void update(RoomListItem item) {
		roomListItem = item;
		if (item == null) {
			return;
		}
		String imageUrl = item.getRoomImageUrl();
		// Rewrites the URL with a 70 dp by 70 dp size converted to pixels; the cast throws
		// ClassCastException unless context is an Activity.
		imageUrl=StringUtil.getImageUrlByArgAndQuality(imageUrl, PxUtils.dip2px((Activity) context, 70),PxUtils.dip2px((Activity) context, 70),true,4);
		// With an empty URL no load starts, and the image view keeps whatever it showed before.
		if (!TextUtils.isEmpty(imageUrl)) {
			// Shows the default avatar for an empty URI or a failed load, clears the view before
			// loading, caches in memory and on disc, scales exactly, decodes as RGB_565 (no alpha,
			// two bytes per pixel) and fades in over 300 ms.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(
							R.drawable.default_avtar)
					.showImageOnFail(
							R.drawable.default_avtar)
					.resetViewBeforeLoading().cacheOnDisc().cacheInMemory()
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300)).build();

			LandlordApplication.imageLoader.displayImage(imageUrl,
					ivRoomModelIcon, options);
		}
		// Each text is set only when non-empty, so an empty value leaves the previous text in
		// place.
		if (!TextUtils.isEmpty(item.getRoomName())) {
            tvRoomName.setText(item.getRoomName());
        }
		if (!TextUtils.isEmpty(item.getDayPrice())) {
            tvRoomPrice.setText(item.getDayPrice());
        }
		if (!TextUtils.isEmpty(item.getAddress())) {
            tvRoomModelAddress.setText(item.getAddress());
        }
		if (!TextUtils.isEmpty(item.getRoomModelType())) {
            tvRoomModelType.setText(item.getRoomModelType());
        }
		// The button is tagged with the item, but onClick reads the roomListItem field rather than
		// this tag.
		btnRecommendGiveHer.setTag(item);
	}

	@Override
	public void onClick(View v) {
		// A tap does nothing until update() has stored a non-null item.
		if (v == btnRecommendGiveHer) {
			if (recommendListener != null && roomListItem != null) {
				// Prints the room detail to standard output before the listener receives it.
				System.out.println(("qwe2222:")
						+ roomListItem.getRoomDetail().toString());
				recommendListener.onRecommendRoom(roomListItem.getRoomDetail());
			}
		}
	}

}
