/*
 * Adapter for the grab-order list. It keeps two parallel lists: roomItems holds
 * ReceiveOrderListItem wrappers handed to the base adapter through setItems, and orderInfos holds
 * the raw ReceiveOrderDetail objects. createItemView uses orderInfos, indexed by position, to
 * build each ReceiveOrderManageItemView. Every setter rebuilds both lists from the same input, so
 * they stay the same length and in the same order. Model callbacks either replace the contents or
 * append to both lists.
 */
package com.raltalia.landlord.pages.receiveorder.adapter;

import android.content.Context;
import android.view.View;

import com.raltalia.common.adapter.BaseOrderListAdapter;
import com.raltalia.common.model.Model;
import com.raltalia.landlord.beans.ReceiveOrderDetail;
import com.raltalia.landlord.pages.receiveorder.data.ReceiveOrderListItem;
import com.raltalia.landlord.pages.receiveorder.view.ReceiveOrderManageItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 抢单列表Adapter
 */
public class ReceiveOrderListAdapter extends BaseOrderListAdapter {
    /**
     * Set once in the constructor from the caller's state argument.
     */
    private int mState;

    private ArrayList<ReceiveOrderListItem> roomItems = new ArrayList<ReceiveOrderListItem>();
    /**
     * Must match roomItems index for index, because createItemView looks up the row's order by
     * position here and not through the item object.
     */
    private List<ReceiveOrderDetail> orderInfos = new ArrayList<ReceiveOrderDetail>();

    public ReceiveOrderListAdapter(Context context, int state) {
        super(context);
        this.mState = state;
    }

    /**
     * 设置房间列表
     *
     * @param roomItems
     */
    public void setRoomItems(ArrayList<ReceiveOrderListItem> roomItems) {
        this.roomItems.clear();
        this.roomItems.addAll(roomItems);
        // A new list is assigned here rather than cleared, because orderInfos may currently be a
        // fixed-size Arrays.asList view from another setter.
        orderInfos = new ArrayList<ReceiveOrderDetail>();
        for (ReceiveOrderListItem roomItem : roomItems) {
            orderInfos.add(roomItem.getOrderDetail());
        }

        // Passes the adapter's own copy, so later clear/addAll calls on roomItems change the same
        // list the base adapter was given.
        setItems(this.roomItems);
    }

    public void onModelDataDidChanged(Model model, Object[] data) {
        roomItems.clear();
        roomItems.addAll(itemsFromRoomInfos((ReceiveOrderDetail[]) data));
        // Arrays.asList returns a fixed-size view backed by the array, so later appends cannot add
        // to it directly.
        orderInfos = Arrays.asList((ReceiveOrderDetail[]) data);
        setItems(roomItems);
    }

    public void onModelDidAppendObjects(Model model, Object[] data) {
        roomItems.addAll(itemsFromRoomInfos((ReceiveOrderDetail[]) data));
        // Copies the old and new orders into a fresh ArrayList, because adding to an Arrays.asList
        // view would throw UnsupportedOperationException. For example, 20 held plus 20 appended
        // gives a new 40-element list.
        List<ReceiveOrderDetail> orderInfoTotal = new ArrayList<ReceiveOrderDetail>();
        List<ReceiveOrderDetail> orderInfo = Arrays.asList((ReceiveOrderDetail[]) data);
        orderInfoTotal.addAll(orderInfos);
        orderInfoTotal.addAll(orderInfo);
        orderInfos = orderInfoTotal;
    }

    public void setRoomItemsArray(List<ReceiveOrderDetail> data) {
        roomItems.clear();
        roomItems.addAll(itemsFromRoomInfosArray(data));
        // Keeps the caller's list itself, so later changes the caller makes to it show up in
        // createItemView.
        orderInfos = data;
        setItems(roomItems);
    }

    public void setRoomItems(Object[] data) {
        roomItems.clear();
        roomItems.addAll(itemsFromRoomInfos((ReceiveOrderDetail[]) data));
        // A null array gives empty lists on both sides, because itemsFromRoomInfos also returns an
        // empty list for null.
        orderInfos = data == null ? new ArrayList<ReceiveOrderDetail>() : Arrays.asList((ReceiveOrderDetail[]) data);
        setItems(roomItems);
    }


    /**
     * 将oderinfo转换成roomitem
     */
    private List<ReceiveOrderListItem> itemsFromRoomInfos(ReceiveOrderDetail[] roomInfos) {
        ArrayList<ReceiveOrderListItem> theItems = new ArrayList<ReceiveOrderListItem>();
        if (roomInfos != null) {
            for (ReceiveOrderDetail roomInfo : roomInfos) {
                ReceiveOrderListItem aItem = new ReceiveOrderListItem(roomInfo);
                theItems.add(aItem);
            }
        }

        return theItems;
    }

    /**
     * 将oderinfo转换成roomitem
     */
    private List<ReceiveOrderListItem> itemsFromRoomInfosArray(List<ReceiveOrderDetail> roomInfos) {
        ArrayList<ReceiveOrderListItem> theItems = new ArrayList<ReceiveOrderListItem>();
        if (roomInfos != null) {
            for (ReceiveOrderDetail roomInfo : roomInfos) {
                ReceiveOrderListItem aItem = new ReceiveOrderListItem(roomInfo);
                theItems.add(aItem);
            }
        }
        return theItems;
    }

    @Override
    public View createItemView(Object item, int position) {
        // The item argument is ignored, and the order comes from orderInfos at the same position.
        return new ReceiveOrderManageItemView(getContext(), orderInfos.get(position));
    }
}
