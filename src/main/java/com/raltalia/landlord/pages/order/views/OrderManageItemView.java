/*
 * A list-row view that shows one order and passes its button taps to a listener.
 * setTag(OrderListItem) is the binding step: it stores the row's OrderDetail, loads the room
 * image, fills the text fields and decides which action buttons are visible. onClick later hands
 * that stored OrderDetail to OnHandleOrderListener, or opens the order detail screen when the row
 * itself is tapped. So setTag must run before any tap relies on the order. The listener is
 * optional, and each callback is skipped when none is set.
 */
package com.raltalia.landlord.pages.order.views;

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

import com.raltalia.common.utils.DateUtil;
import com.raltalia.common.utils.PxUtils;
import com.raltalia.common.utils.StringUtil;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.OrderDetail;
import com.raltalia.landlord.pages.order.data.OrderListItem;
import com.raltalia.landlord.utils.IntentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

public class OrderManageItemView extends LinearLayout implements View.OnClickListener {
	/**
	 * Inflates the row layout into this view, attached as children, before initView runs, because
	 * initView's lookups only find views once they are inflated.
	 */
	public OrderManageItemView(Context context,OrderDetail orderInfo) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.order_manage_item_view_control, this, true);
		initView();
	}

	public OrderManageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.order_manage_item_view_control, this, true);
		initView();
	}

	/**
	 * Callbacks for the row's action buttons. Each one receives the OrderDetail stored by the last
	 * setTag call.
	 */
	public interface OnHandleOrderListener {
		void onTalkToOrderSubmitter(OrderDetail orderInfo);

		void onAcceptOrder(OrderDetail orderInfo);

		void onRejectOrder(OrderDetail orderInfo);
		
		void onCommentReview(OrderDetail orderInfo);
	}
	public OnHandleOrderListener getOnHandleOrderListener() {
		return onHandleOrderListener;
	}

	public void setOnHandleOrderListener(
			OnHandleOrderListener onHandleOrderListener) {
		this.onHandleOrderListener = onHandleOrderListener;
	}

	/**
	 * Caches the child views and makes this object the click handler for the root layout and the
	 * four action buttons. layoutBtn is looked up but gets no listener.
	 */
	private void initView() {
		landlordIcon = (ImageView) findViewById(R.id.landlord_icon);
		layoutRoot = findViewById(R.id.order_manage_item_root);
		layoutRoot.setOnClickListener(this);
		tvRoomName = (TextView) findViewById(R.id.room_name);
		tvRoomAddress = (TextView) findViewById(R.id.room_address);
		tvRoomModelType = (TextView) findViewById(R.id.room_model_type);
		tvDayPrice = (TextView) findViewById(R.id.room_price);
		tvOrderState = (TextView) findViewById(R.id.tv_order_state);
		tvLiveTime = (TextView) findViewById(R.id.tv_live_time);
		tvLeaveTime = (TextView) findViewById(R.id.tv_leave_time);
		tvOrderPersonName = (TextView) findViewById(R.id.tv_tenant_name);
		tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
		tvTotalStock = (TextView) findViewById(R.id.tv_total_stock);
		tvTotalPerson = (TextView) findViewById(R.id.tv_total_person);
		tvTotalPersonLable = (TextView) findViewById(R.id.tv_total_person_lable);
		tvOnlinePayMoney = (TextView) findViewById(R.id.tv_online_pay);
		ivAboveBtn = findViewById(R.id.iv_above_btn);
		btnContactHer = (Button) findViewById(R.id.btn_contact_her);
		btnContactHer.setOnClickListener(this);
		btnReview = (Button) findViewById(R.id.btn_comment);
		btnReview.setOnClickListener(this);
		btnConfirmOrder = (Button) findViewById(R.id.btn_confirm_order);
		btnRefuseOrder = (Button) findViewById(R.id.btn_refuse_order);
		btnConfirmOrder.setOnClickListener(this);
		btnRefuseOrder.setOnClickListener(this);
		layoutBtn = findViewById(R.id.layout_btn);
		layoutDayrent = findViewById(R.id.layout_dayrent);
		tvDayrent = (TextView) findViewById(R.id.room_price_dayrent);

	}
	/**
	 * Puts the review button into the same "already requested" state that setTag applies when
	 * getReviewed() is true, so a caller can update one row without binding it again.
	 */
	public void setReviewGone(){
		btnReview.setClickable(false);
		btnReview.setText("已求评价");
		btnReview.setBackgroundResource(R.drawable.btn_order_enable);
	}
	
	/**
	 * The tag must be an OrderListItem, or the cast throws ClassCastException. The OrderDetail
	 * kept here is what onClick later passes on.
	 */
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		OrderListItem orderListItem = (OrderListItem) tag;
		orderInfo = orderListItem.getOrderDetail();
		String roomImage = orderListItem.getRoomHeadImageUrl();
		// Asks for an image URL sized to a 60dp square. The context is cast to Activity, so the
		// view must be built with an Activity context.
		String imageUrl = StringUtil.getImageUrlByArgAndQuality(roomImage,PxUtils.dip2px((Activity) context, 60.0F),PxUtils.dip2px((Activity) context, 60.0F), true, 4);
		// When the URL is empty, the image loader is not called and the icon is left unchanged.
		if(!TextUtils.isEmpty(imageUrl)){
			// Shows the default avatar for an empty URI or a failed load, clears the view before
			// loading, caches on disk and in memory, decodes as RGB_565 and fades the image in
			// over 300 ms.
			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_avtar)
			.showImageOnFail(R.drawable.default_avtar).resetViewBeforeLoading()
			.cacheOnDisc().cacheInMemory().imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300)).build();
			LandlordApplication.imageLoader.displayImage(imageUrl, landlordIcon, displayImageOptions);
		}
		// The day-rent block appears only for a positive value. A day rent of 0 hides the whole
		// block.
		if(orderListItem.getDayRent()>0){
			layoutDayrent.setVisibility(View.VISIBLE);
			tvDayrent.setText(String.valueOf(orderListItem.getDayRent()));
		}
		else{
			layoutDayrent.setVisibility(View.GONE);
		}
		
		// Name and address fall back to empty text, so a reused row never keeps the previous
		// order's text.
		if (orderListItem.getRoomName() != null && !TextUtils.isEmpty(String.valueOf(orderListItem.getRoomName()))) {
			tvRoomName.setText(String.valueOf(orderListItem.getRoomName()));
		}else{
			tvRoomName.setText("");
		}
		if (orderListItem.getRoomAddress() != null && !TextUtils.isEmpty(String.valueOf(orderListItem.getRoomAddress()))) {
			tvRoomAddress.setText(String.valueOf(orderListItem.getRoomAddress()));
		}else{
			tvRoomAddress.setText("");
		}
		
		if(!TextUtils.isEmpty(String.valueOf(orderListItem.getRoomrankName()))){
			tvRoomModelType.setText(String.valueOf(orderListItem.getRoomrankName()));
		}else{
			tvRoomModelType.setText(String.valueOf(""));
		}
		// Appends the bedroom count and "居" to the rank name. For example, rank "X" with 2
		// bedrooms gives "X2居".
		if (!TextUtils.isEmpty(String.valueOf(orderListItem.getBedroomnum()))) {
			tvRoomModelType.setText(tvRoomModelType.getText().toString()+String.valueOf(orderListItem.getBedroomnum())+"居");
		}
		
		if (!TextUtils.isEmpty(String.valueOf(orderListItem.getCheckInDay()))) {
			String checkInDay = orderListItem.getCheckInDay();
			tvLiveTime.setText(DateUtil.getDateStr(checkInDay));
		}
		if (!TextUtils.isEmpty(String.valueOf(orderListItem.getCheckOutDay()))) {
			String checkOutDay = orderListItem.getCheckOutDay();
			tvLeaveTime.setText(DateUtil.getDateStr(checkOutDay));
		}
		if (!TextUtils.isEmpty(String.valueOf(orderListItem.getDayPrice()))) {
			// The day price gets a "¥" prefix, while the totals below get "元", "套" or "人"
			// suffixes.
			tvDayPrice.setText("¥"+String.valueOf(orderListItem.getDayPrice()));
		}
		if(!TextUtils.isEmpty(String.valueOf(orderListItem.getTotalPrice()))){
			tvTotalMoney.setText(String.valueOf(orderListItem.getTotalPrice())+"元");
		}
		if(!TextUtils.isEmpty(String.valueOf(orderListItem.getPayPrice()))){
			tvOnlinePayMoney.setText(String.valueOf(orderListItem.getPayPrice())+"元");
		}
		if(!TextUtils.isEmpty(String.valueOf(orderListItem.getTotalStock()))){
			tvTotalStock.setText(String.valueOf(orderListItem.getTotalStock())+"套");
		}
		if(!TextUtils.isEmpty(String.valueOf(orderListItem.getTotalPerson()))){
			// The person label and its value are shown or hidden together, and only a count above
			// 0 shows them.
			if(orderListItem.getTotalPerson() > 0){
				tvTotalPersonLable.setVisibility(View.VISIBLE);
				tvTotalPerson.setVisibility(View.VISIBLE);
				tvTotalPerson.setText(String.valueOf(orderListItem.getTotalPerson())+"人");
			}else{
				tvTotalPersonLable.setVisibility(View.GONE);
				tvTotalPerson.setVisibility(View.GONE);
			}
		}
		if(!TextUtils.isEmpty(String.valueOf(orderListItem.getOrderState()))){
			tvOrderState.setText(String.valueOf(orderListItem.getOrderState()));
		}
		if(orderListItem.getTenantName() != null && !TextUtils.isEmpty(String.valueOf(orderListItem.getTenantName()))){
			tvOrderPersonName.setText(String.valueOf(orderListItem.getTenantName()));
		}else{
			tvOrderPersonName.setText("");
		}
		
		// The confirm and refuse buttons toggle as a pair. ivAboveBtn is shown whenever either
		// button group is shown and is hidden only at the final check.
		if(orderListItem.getConfirm()){
			ivAboveBtn.setVisibility(View.VISIBLE);
			btnConfirmOrder.setVisibility(View.VISIBLE);
			btnRefuseOrder.setVisibility(View.VISIBLE);
		}else{
			btnConfirmOrder.setVisibility(View.GONE);
			btnRefuseOrder.setVisibility(View.GONE);
		}
		// The review button has three states: hidden, clickable "求评价", or unclickable "已求评价" with
		// a different background.
		if(orderListItem.getReview()){
			ivAboveBtn.setVisibility(View.VISIBLE);
			btnReview.setVisibility(View.VISIBLE);
			if (orderListItem.getReviewed()) {
				btnReview.setClickable(false);
				btnReview.setText("已求评价");
				btnReview.setBackgroundResource(R.drawable.btn_order_enable);
			}else{
				btnReview.setClickable(true);
				btnReview.setText("求评价");
				btnReview.setBackgroundResource(R.drawable.selected_order_btn);
			}
		}else{
			btnReview.setVisibility(View.GONE);
		}
		// Hides ivAboveBtn only when neither the confirm nor the review group is visible.
		if(!orderListItem.getConfirm() && !orderListItem.getReview()){
			ivAboveBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the tapped view by identity against the cached fields. A tap on the root relies on
	 * orderInfo having been set by setTag.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnContactHer) {

			if (onHandleOrderListener != null) {
				onHandleOrderListener.onTalkToOrderSubmitter(orderInfo);
			}

		} else if (v == btnConfirmOrder) {

			if (onHandleOrderListener != null) {
				onHandleOrderListener.onAcceptOrder(orderInfo);
			}

		} else if (v == btnRefuseOrder) {

			if (onHandleOrderListener != null) {
				onHandleOrderListener.onRejectOrder(orderInfo);
			}

		}else if(v == btnReview){
			if(onHandleOrderListener != null){
				onHandleOrderListener.onCommentReview(orderInfo);
			}
		}
		else if (v == layoutRoot) {
			// Opens order details with the order id turned into a string, then records the
			// "order_details" analytics event.
			IntentUtils.showOrderDetailActivity(context, "" + orderInfo.getId());
			MobclickAgent.onEvent(context, "order_details");
		}
	}

	private ImageView landlordIcon;
	private TextView tvRoomName;
	private TextView tvRoomAddress;
	private TextView tvRoomModelType;
	private TextView tvDayPrice;
	private TextView tvOrderState;
	private TextView tvLiveTime;
	private TextView tvLeaveTime;
	private TextView tvOrderPersonName;
	private TextView tvTotalMoney;
	private TextView tvTotalStock;
	private TextView tvTotalPerson;

	private TextView tvTotalPersonLable;
	
	private TextView tvOnlinePayMoney;
	private View ivAboveBtn;
	/**
	 * The buttons and layouts are public so that owners of the row can reach them directly.
	 */
	public Button btnContactHer;
	public Button btnReview;
	public Button btnConfirmOrder;
	public Button btnRefuseOrder;
	public View layoutBtn;
	public View layoutDayrent;
	private TextView tvDayrent;
	
    /**
     * Kept for the Activity cast used in image sizing and for launching the detail screen.
     */
    private Context context;
	public View layoutRoot;
	private OrderDetail orderInfo;

	private OnHandleOrderListener onHandleOrderListener;

}
