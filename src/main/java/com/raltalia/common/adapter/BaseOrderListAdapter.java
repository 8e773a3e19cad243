/*
 * Works like the plain list adapter, adding a second, narrower callback that receives only each
 * newly created row view. A row is built once when no recycled view exists, and the adapter
 * listener and then the view-creation listener are told about it, in that order. Every row, new or
 * recycled, is then refreshed by updateItemView and announced to the adapter listener before
 * display. Items live in a raw ArrayList that subclasses can update from the empty model hooks.
 */
package com.raltalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltalia.common.model.Model;

import java.util.ArrayList;

public class BaseOrderListAdapter extends BaseAdapter {

    private Context      context;
    private ListAdapterListener adapterListener;
    /**
     * Optional; it is told only about freshly created rows, never about recycled ones.
     */
    private OnGetViewListener onGetViewListener;
    /**
     * May be null, which makes getCount return 0 and isEmpty return true.
     */
    private ArrayList    items;

    public BaseOrderListAdapter(Context context) {
        this.context = context;
    }

    public interface ListAdapterListener {
        void onAdapterCreateView(View view, Object obj, int position);
        void onAdapterWillDisplayView(View view, Object obj, int position);
    }

    public interface OnGetViewListener {
        public void onCreateView(View view);
    }

    public Context getContext() {
        return context;
    }

    public ListAdapterListener getAdapterListener() {
        return adapterListener;
    }

    public void setAdapterListener(ListAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public OnGetViewListener getOnGetViewListener() {
        return onGetViewListener;
    }

    public void setOnGetViewListener(OnGetViewListener onGetViewListener) {
        this.onGetViewListener = onGetViewListener;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Empty hooks; subclasses override them to apply model changes to the item list.
     */
    public void onModelDataDidChanged(Model model, Object[] objects) {
    }

    public void onModelDidUpdateObject(Model model, Object obj, int idx) {
    }

    public void onModelDidInsertObject(Model model, Object obj, int idx) {
    }

    public void onModelDidDeleteObject(Model model, Object obj, int idx) {
    }

    public void onModelDidAppendObjects(Model model, Object[] objects) {
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null; with 2 items, position 2 gives null.
        return items != null && items.size() > position  ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Creation and both creation callbacks run only when the list hands over no recycled view.
        if (convertView == null) {
            convertView = createItemView(getItem(position), position);

            if (getAdapterListener() != null) {
                getAdapterListener().onAdapterCreateView(convertView, getItem(position), position);
            }
            if (onGetViewListener != null) {
                onGetViewListener.onCreateView(convertView);
            }
        }

        // Runs for new and recycled rows alike, so per-item binding belongs in updateItemView.
        updateItemView(getItem(position), convertView, position);
        if (getAdapterListener() != null) {
            getAdapterListener().onAdapterWillDisplayView(convertView, getItem(position), position);
        }
        return convertView;
    }

    public View createItemView(Object obj, int position) {
        return null;
    }

    public void updateItemView(Object obj, View view, int position) {
        // Tags the row with its item so the item can be recovered from the view later.
        view.setTag(obj);
    }

    @Override
    public boolean isEmpty() {
        // A null list and an empty list both report empty.
        return items == null || items.size() == 0;
    }
}
