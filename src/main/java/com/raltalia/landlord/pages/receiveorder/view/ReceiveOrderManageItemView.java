/*
 * A list row that shows one order from a ReceiveOrderListItem and turns a tap on its button into a
 * call on an OnHandleOrderListener. The constructors inflate the layout and look up the child
 * views. setTag then fills them and keeps the order detail bean. onClick and getBetweenDate read
 * that bean, so setTag must run before either of them.
 */
package com.raltalia.landlord.pages.receiveorder.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.beans.ReceiveOrderDetail;
import com.raltalia.landlord.pages.receiveorder.data.ReceiveOrderListItem;
import com.raltalia.landlord.utils.DateUtil;

import java.text.ParseException;

/**
 * 分栏自定义控件--接单列表项展示
 * 
 */
public class ReceiveOrderManageItemView extends LinearLayout implements View.OnClickListener{

	/**
	 * Detail bean taken from the list item in setTag. onClick and getBetweenDate read it, so it is
	 * null until the first setTag call.
	 */
	private ReceiveOrderDetail orderInfo;
	private TextView tvOrderState;
	private TextView tvOrderTime;
	private TextView tvDayRent;
	private TextView tvLandlordDayRent;
	private TextView tvRoomAddress;
	private TextView tvCheckin;
	private TextView tvCheckout;
	private TextView tvDaycount;
	private TextView tvBedroomnum;
	private TextView tvGuest;
	private TextView tvStock;
	/**
	 * Public so that callers can reach the button and its container directly.
	 */
	public Button btnConfirmOrder;
	public View layoutBtn;
	private View layoutPrice;
	private View layoutLandlordPrice;
	private Context context = null;

	/**
	 * Used when the row is inflated from XML. The row stays blank until setTag gives it an order.
	 */
	public ReceiveOrderManageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.receive_order_manage_item_view_control, this, true);

		initView();
	}

	/**
	 * Receives button taps. When it is null, onClick does nothing.
	 */
	private OnHandleOrderListener onHandleOrderListener;
	
	public OnHandleOrderListener getOnHandleOrderListener() {
		return onHandleOrderListener;
	}
	public void setOnHandleOrderListener(OnHandleOrderListener onHandleOrderListener) {
		this.onHandleOrderListener = onHandleOrderListener;
	}
	
	/**
	 * The passed detail is not stored here. Content still arrives only through setTag.
	 */
	public ReceiveOrderManageItemView(Context context, ReceiveOrderDetail orderInfo) {
		super(context);
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.receive_order_manage_item_view_control, this, true);

		initView();
	}

	/**
	 * Every id must exist in receive_order_manage_item_view_control. A missing button id would
	 * make setOnClickListener throw a NullPointerException.
	 */
	private void initView() {
		tvOrderState = (TextView) findViewById(R.id.tv_order_state);
		tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
		tvDayRent = (TextView) findViewById(R.id.tv_day_rent);
		tvLandlordDayRent = (TextView) findViewById(R.id.tv_landlord_day_rent);
		tvRoomAddress = (TextView) findViewById(R.id.tv_room_address);
		tvCheckin = (TextView) findViewById(R.id.tv_checkin);
		tvCheckout = (TextView) findViewById(R.id.tv_checkout);
		tvDaycount = (TextView) findViewById(R.id.tv_daycount);
		tvBedroomnum = (TextView) findViewById(R.id.tv_bedroom);
		tvGuest = (TextView) findViewById(R.id.tv_guest);
		tvStock = (TextView) findViewById(R.id.tv_stock);
		btnConfirmOrder = (Button) findViewById(R.id.btn_confirm_order);
		btnConfirmOrder.setOnClickListener(this);
		
		layoutBtn = findViewById(R.id.layout_btn);
		layoutPrice = findViewById(R.id.layout_price);
		layoutLandlordPrice = findViewById(R.id.layout_landlord_price);
	}

	/**
	 * The tag must be a ReceiveOrderListItem, or the cast throws ClassCastException. When a value
	 * below is null, the TextView keeps whatever text it already had.
	 */
	@Override
	public void setTag(Object object) {
		super.setTag(object);
		ReceiveOrderListItem order = (ReceiveOrderListItem) object;
		
		orderInfo = order.getOrderDetail();
		
		if (!TextUtils.isEmpty(String.valueOf(order.getOrderState()))) {
			tvOrderState.setText(String.valueOf(order.getOrderState()));
		}
		if (order.getOrderTime() != null && !TextUtils.isEmpty(String.valueOf(order.getOrderTime()))) {
			tvOrderTime.setText(String.valueOf(order.getOrderTime()));
		}
		if (order.getRoomAddress() != null && !TextUtils.isEmpty(String.valueOf(order.getRoomAddress()))) {
			tvRoomAddress.setText(String.valueOf(order.getRoomAddress()));
		}
		// A rent of 0 hides the whole price block instead of showing "0".
		if (order.getDayRent() != 0) {
			layoutPrice.setVisibility(View.VISIBLE);
			tvDayRent.setText(String.valueOf(order.getDayRent()));
		} else {
			layoutPrice.setVisibility(View.GONE);
		}
		if (order.getLandlordDayRent() != 0) {
			layoutLandlordPrice.setVisibility(View.VISIBLE);
			tvLandlordDayRent.setText(String.valueOf(order.getLandlordDayRent()));
		} else {
			layoutLandlordPrice.setVisibility(View.GONE);
		}
		// A bedroom count of 0 is shown as "不限" rather than as a number.
		if (order.getBedroomnum() != 0) {
			tvBedroomnum.setText(String.valueOf(order.getBedroomnum()));
		} else {
			tvBedroomnum.setText("不限");
		}
		if (!TextUtils.isEmpty(String.valueOf(order.getGuest()))) {
			tvGuest.setText(String.valueOf(order.getGuest()));
		}
		if (!TextUtils.isEmpty(String.valueOf(order.getStock()))) {
			tvStock.setText(String.valueOf(order.getStock()));
		}
		if (order.getCheckIn() != null && !TextUtils.isEmpty(String.valueOf(order.getCheckIn()))) {
			tvCheckin.setText(String.valueOf(order.getCheckIn()));
		}
		if (order.getCheckOut() != null && !TextUtils.isEmpty(String.valueOf(order.getCheckOut()))) {
			tvCheckout.setText(String.valueOf(order.getCheckOut()));
		}
		// 入住天数
		tvDaycount.setText(String.valueOf(getBetweenDate()));
		// Order type 2 and type 1 each show the button with their own label. Any other type hides
		// the button row.
		if (order.getOrderType() == 2) {
			btnConfirmOrder.setText("联系房客");
			layoutBtn.setVisibility(View.VISIBLE);
		} else if (order.getOrderType() == 1) {
			btnConfirmOrder.setText("抢单");
			layoutBtn.setVisibility(View.VISIBLE);
		} else {
			layoutBtn.setVisibility(View.GONE);
		}
		
		btnConfirmOrder.setOnClickListener(this);
	}
	
	/**
	 * Dispatches on the detail bean's receive-order type. Type 2 goes to onTalkToOrderSubmitter
	 * and type 1 to onAcceptOrder. Other types are ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v==btnConfirmOrder && onHandleOrderListener!=null){
			if(orderInfo.getReceiveOrderType()==2){
				onHandleOrderListener.onTalkToOrderSubmitter(orderInfo);
			}else if(orderInfo.getReceiveOrderType()==1){
				onHandleOrderListener.onAcceptOrder(orderInfo);
			}
		}
	}
	
	/**
	 * Defaults to 1 when either date is null or parsing throws. If both dates are present and
	 * DateUtil.daysBetween returns 3, the result is 3.
	 */
	public int getBetweenDate() {
		
		int betweenDate = 1;
		if(orderInfo.getCheckin()!=null && orderInfo.getCheckout()!=null){
			try {
				betweenDate = DateUtil.daysBetween(orderInfo.getCheckin(), orderInfo.getCheckout());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return betweenDate;
	}
	
	/**
	 * Callbacks for the two button actions, each given the row's order detail.
	 */
	public interface OnHandleOrderListener{
		void onTalkToOrderSubmitter(ReceiveOrderDetail order);
		void onAcceptOrder(ReceiveOrderDetail order);
	}
}
