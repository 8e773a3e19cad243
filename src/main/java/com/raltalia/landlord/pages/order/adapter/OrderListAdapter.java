/*
 * Backs an order list whose rows are built from two lists kept side by side: roomItems holds
 * OrderListItem wrappers handed to setItems, and orderInfos holds the OrderDetail objects that
 * createItemView reads by row index. Model callbacks and each setRoomItems variant replace both
 * lists together, and appends extend both, so they stay the same length and order. updateReviewed
 * marks the matching wrapper as reviewed and pushes the list again.
 */
package com.raltalia.landlord.pages.order.adapter;

import android.content.Context;
import android.view.View;

import com.raltalia.common.adapter.BaseOrderListAdapter;
import com.raltalia.common.model.Model;
import com.raltalia.landlord.beans.OrderDetail;
import com.raltalia.landlord.pages.order.data.OrderListItem;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderListAdapter extends BaseOrderListAdapter {

	public OrderListAdapter(Context context, int state) {
		super(context);
		mState = state;
	}

	private int mState;
	private ArrayList<OrderListItem> roomItems = new ArrayList<OrderListItem>();
	/**
	 * Read by position in createItemView, so entry i must be the detail behind roomItems entry i.
	 */
	private List<OrderDetail> orderInfos = new ArrayList<OrderDetail>();

	@Override
	public void onModelDataDidChanged(Model model, Object[] objects) {
		roomItems.clear();
		roomItems.addAll(itemsFromRoomInfos((OrderDetail[]) objects));
		// Arrays.asList gives a fixed-size list backed by the array, which is why appends build a
		// fresh ArrayList instead of adding to it.
		orderInfos = Arrays.asList((OrderDetail[]) objects);
		setItems(roomItems);
	}

	@Override
	public void onModelDidAppendObjects(Model model, Object[] objects) {
		roomItems.addAll(itemsFromRoomInfos((OrderDetail[]) objects));
		// Old entries first, then the new page, so indices keep matching roomItems, which was
		// appended in the same order above.
		List<OrderDetail> orderInfoTotal = new ArrayList<OrderDetail>();
		List<OrderDetail> orderInfo = Arrays.asList((OrderDetail[]) objects);
		orderInfoTotal.addAll(orderInfos);
		orderInfoTotal.addAll(orderInfo);
		orderInfos = orderInfoTotal;
	}

	@Override
	public View createItemView(Object item, int index) {

		// The item argument is not used; the view is built from orderInfos at the same index,
		// which must be within its size.
		return new OrderManageItemView(getContext(), orderInfos.get(index));
	}

	public void setRoomItems(ArrayList<OrderListItem> roomItems) {
		this.roomItems.clear();
		this.roomItems.addAll(roomItems);
		orderInfos = new ArrayList<OrderDetail>();
		for (OrderListItem roomItem : roomItems) {
			orderInfos.add(roomItem.getOrderDetail());
		}
		setItems(this.roomItems);
	}

	public void setRoomItemsArray(List<OrderDetail> infos) {
		roomItems.clear();
		roomItems.addAll(itemsFromRoomInfosArray(infos));
		// Keeps the caller's list object itself, so rows later read from that same list.
		orderInfos = infos;
		setItems(roomItems);
	}

	public void setRoomItems(Object[] objects) {
		roomItems.clear();
		roomItems.addAll(itemsFromRoomInfos((OrderDetail[]) objects));
		// A null array yields empty lists on both sides, since itemsFromRoomInfos also returns an
		// empty list for null.
		orderInfos = objects == null ? new ArrayList<OrderDetail>() : Arrays.asList((OrderDetail[]) objects);
		setItems(roomItems);
	}

	private List<OrderListItem> itemsFromRoomInfos(OrderDetail[] infos) {
		ArrayList<OrderListItem> theItems = new ArrayList<OrderListItem>();
		// Null input gives an empty list rather than failing; each detail becomes one wrapper, in
		// order.
		if (infos != null) {
			for (OrderDetail info : infos) {
				OrderListItem aItem = new OrderListItem(info);
				theItems.add(aItem);
			}
		}
		return theItems;
	}

	private List<OrderListItem> itemsFromRoomInfosArray(List<OrderDetail> infos) {
		ArrayList<OrderListItem> theItems = new ArrayList<OrderListItem>();
		if (infos != null) {
			for (OrderDetail info : infos) {
				OrderListItem aItem = new OrderListItem(info);
				theItems.add(aItem);
			}
		}
		return theItems;
	}

	/**
	 * Only the first item whose id matches is marked, then the list is refreshed; if none matches,
	 * nothing is refreshed.
	 */
	public void updateReviewed(long orderId) {
		for (OrderListItem orderItem : roomItems) {
			if (orderItem.getOrderId() == orderId) {
				orderItem.setReviewed();
				setItems(roomItems);
				break;
			}
		}
	}

}
