/*
 * Feeds a list view from the order list held by the application's order manager, reading it again
 * on every count and item lookup rather than keeping a copy. getView inflates a row layout only
 * when no recycled view is given, stores the inner item view as the row's tag, and reports new
 * rows to an optional listener. Each row is then bound to an OrderListItem wrapping the order at
 * its position and sized to a fixed height. The context passed in must be an Activity, because
 * getView casts it to one.
 */
package com.raltalia.landlord.pages.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.OrderDetail;
import com.raltalia.landlord.pages.order.data.OrderListItem;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.Utils;
import com.raltalia.landlord.utils.WHUtils;

import java.util.logging.Logger;

public class OrderManageAdapter extends BaseAdapter {

	/**
	 * Callback invoked when a new item view has been created.
	 */
	public static interface OnGetViewListener {
		/**
		 * Receives the inner OrderManageItemView, not the outer inflated row, once per inflation.
		 */
		public void onCreateView(View view);
	}

	protected LayoutInflater layoutInflater;
	private Logger logger = Logger.getLogger(OrderManageAdapter.class.getName());
	private Bitmap placeBitmap;
	private Context context;

	private OnGetViewListener onGetViewListener;

	public OnGetViewListener getOnGetViewListener() {
		return onGetViewListener;
	}

	public void setOnGetViewListener(OnGetViewListener onGetViewListener) {
		this.onGetViewListener = onGetViewListener;
	}

	public OrderManageAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// Reads the manager's current list each time, so getCount and getItem agree only while
		// that list is not changed between calls.
		return LandlordApplication.getInstance().getOrderManager().getOrders().size();
	}

	public Object getItem(int position) {
		return LandlordApplication.getInstance().getOrderManager().getOrders().get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when orders are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Only newly inflated rows get the tag and the listener call. Recycled rows keep both from
		// their first inflation, and every row is bound to the order at its position.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_manage_item_view, null);
			OrderManageItemView orderManageItemView = (OrderManageItemView) convertView.findViewById(R.id.order_manage_item_view);
			convertView.setTag(orderManageItemView);
			if (onGetViewListener != null) {
				onGetViewListener.onCreateView(orderManageItemView);
			}
		}
		OrderManageItemView tag = (OrderManageItemView) convertView.getTag();
		// Sets the inner view's own tag, separate from the row's tag that holds the view itself; a
		// fresh wrapper is made on every bind.
		tag.setTag(new OrderListItem((OrderDetail) getItem(position)));

		// Height is the second value from WHUtils.getDisplayWH minus 68 dp; for example, with 1920
		// there and 204 px for 68 dp, the row is 1716 px tall.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				WHUtils.getDisplayWH((Activity) context)[1] - Utils.dipToPixel(context, 68));

		convertView.setLayoutParams(lp);
		return convertView;
	}

}
