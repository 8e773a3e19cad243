/*
 * A list row that shows one SelectRoomsDetail (image, title, lease type, address and nightly
 * price) along with a selection indicator. setTag binds the room. The indicator is highlighted
 * when the static SelectRoomsFragment.currentIndex equals this row's index. setSelected and
 * resetSelected switch the indicator directly.
 */
package com.raltalia.landlord.pages.receiveorder.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.SelectRoomsDetail;
import com.raltalia.landlord.pages.receiveorder.fragment.SelectRoomsFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 分栏自定义控件--选择房源列表项展示
 *
 */
public class SelectRoomsManageItemView extends LinearLayout implements View.OnClickListener {

	public Context mContext;
	public SelectRoomsDetail roomInfo;
	//选择房源列表项
	public ImageView mainImage;
	public TextView tvRoomTitle;
	public TextView tvLeaseType;
	public TextView tvDisplayAddress;
	public TextView tvPrice;
	public View layoutDetail;
	public ImageView ivSelected;
	public int roomIndex;
	/**
	 * Row position compared with SelectRoomsFragment.currentIndex. It is set only by the
	 * three-argument constructor.
	 */
	public int index;
	private DisplayImageOptions imageOptions;
	
	/**
	 * obj must be a SelectRoomsDetail, or the cast throws.
	 */
	public SelectRoomsManageItemView(Context context, Object obj, int mIndex) {
		super(context);
        this.mContext = context;
        this.roomInfo = (SelectRoomsDetail) obj;
        this.index = mIndex;
		
		System.out.println("dddddddddd;Index="+index);
		
        initView();
	}
	
	/**
	 * index stays 0 here, so this row counts as selected when currentIndex is 0.
	 */
	public SelectRoomsManageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		initView();
	}
	
	/**
	 * The image options fall back to room_thumbnails for an empty or failed URL. They clear the
	 * view before loading and cache images both on disk and in memory.
	 */
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.select_room_resource_page_list_item, this, true);
		
		mainImage = (ImageView) findViewById(R.id.room_image);
		tvRoomTitle = (TextView) findViewById(R.id.tv_room_name);
		tvLeaseType = (TextView) findViewById(R.id.commentNum);
		tvDisplayAddress = (TextView) findViewById(R.id.displayAddress);
		tvPrice = (TextView) findViewById(R.id.promotionPrice);
		ivSelected = (ImageView)findViewById(R.id.iv_selected);
		layoutDetail = findViewById(R.id.layout_detail);
		
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.room_thumbnails)
		.showImageOnFail(R.drawable.room_thumbnails)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.cacheInMemory()
		.build();
	}
	
	/**
	 * The tag must be a SelectRoomsDetail. Html.fromHtml turns the name and address into plain
	 * text, and a day price of 300 shows as "300/晚".
	 */
	@Override
	public void setTag(Object obj) {
		super.setTag(obj);
		SelectRoomsDetail room = (SelectRoomsDetail) obj;
		roomInfo = room;
		LandlordApplication.imageLoader.displayImage(room.getImageURL(), mainImage, imageOptions);
		tvRoomTitle.setText(Html.fromHtml(room.getName()).toString());
		tvPrice.setText(String.valueOf(room.getDayPrice()) + "/晚");
		tvDisplayAddress.setText(Html.fromHtml(room.getShowAddress()).toString());

		// Joins the rank name and the bedroom count. A name "A" with 2 bedrooms gives "A2居". A
		// count of 0 adds nothing.
		String leaseTypeStr = "";
		if (room.getRoomrankName() != null) {
			leaseTypeStr += room.getRoomrankName();
		}
		if (room.getBedroomNum() != 0) {
			leaseTypeStr += room.getBedroomNum();
			leaseTypeStr += "居";
		}
		tvLeaseType.setText(leaseTypeStr);
		
		System.out.println("fffffffff;currentIndex="+SelectRoomsFragment.currentIndex);
		
		// A negative currentIndex means no row is selected.
		if(SelectRoomsFragment.currentIndex>=0 && SelectRoomsFragment.currentIndex==index){
			ivSelected.setBackgroundResource(R.drawable.btn_select_hl);
		} else {
			ivSelected.setBackgroundResource(R.drawable.btn_select);
		}
	}
	
	/**
	 * These change only the drawable. They do not update SelectRoomsFragment.currentIndex.
	 */
	public void setSelected(){
		ivSelected.setBackgroundResource(R.drawable.btn_select_hl);
	}
	
	public void resetSelected() {
		ivSelected.setBackgroundResource(R.drawable.btn_select);
	}

	@Override
	public void onClick(View v) {
	}
	
	public SelectRoomsDetail getRoomInfo() {
		return roomInfo;
	}
	public int getSelectedIndex() {
		return index;
	}
}
