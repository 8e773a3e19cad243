/*
 * Turns an array of rooms into the rows of the room picker. The constructor copies the rooms into
 * a list for setItems. Each row is a SelectRoomsManageItemView built with its item and position.
 * On reuse, updateItemView gives the row its new index before the base class binds it.
 */
package com.raltalia.landlord.pages.receiveorder.adapter;

import android.content.Context;
import android.view.View;

import com.raltalia.common.adapter.BaseOrderListAdapter;
import com.raltalia.landlord.beans.SelectRoomsDetail;
import com.raltalia.landlord.pages.receiveorder.view.SelectRoomsManageItemView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择房源列表Adapter
 */
public class SelectRoomsListAdapter extends BaseOrderListAdapter {

    /**
     * A null array gives an empty list.
     */
    public SelectRoomsListAdapter(Context context, SelectRoomsDetail[] rooms) {
        super(context);
        ArrayList<SelectRoomsDetail> items = new ArrayList<SelectRoomsDetail>();
        if (rooms != null) {
            // addAll copies the elements into a new list, so later changes to the adapter's list
            // do not write through to the array.
            items.addAll(Arrays.asList(rooms));
        }
        setItems(items);
    }

    @Override
    public SelectRoomsDetail getItem(int position) {
        // The cast holds as long as the items are the SelectRoomsDetail objects that the
        // constructor sets.
        return (SelectRoomsDetail) super.getItem(position);
    }

    @Override
    public View createItemView(Object item, int position) {
        return new SelectRoomsManageItemView(getContext(), item, position);
    }

    @Override
    public void updateItemView(Object obj, View view, int position) {
        // A recycled row takes the new position before setTag binds it and draws the selection mark.
        ((SelectRoomsManageItemView) view).index = position;
        super.updateItemView(obj, view, position);
    }
}
