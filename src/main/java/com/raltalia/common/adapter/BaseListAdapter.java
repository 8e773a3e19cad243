/*
 * Backs an Android list with a raw ArrayList, reporting its size and items and building rows
 * through two overridable steps. getView creates a row only when no recycled view is supplied, and
 * it refreshes every row. After each of these steps it notifies an optional listener, so a host
 * can decorate rows without subclassing. The model-change hooks do nothing here; subclasses can
 * apply changes to the item list in them.
 */
package com.raltalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltalia.common.model.Model;

import java.util.ArrayList;

public class BaseListAdapter extends BaseAdapter {

    private Context      context;
    private ListAdapterListener adapterListener;
    /**
     * Raw, untyped list that may be null; a null list counts as zero rows.
     */
    private ArrayList    items;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public interface ListAdapterListener {
        void onAdapterCreateView(View view, Object obj, int position);
        void onAdapterWillDisplayView(View view, Object obj, int position);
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

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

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
        // Positions past the end yield null rather than throwing; for example, with 3 items,
        // position 3 returns null.
        return items != null && items.size() > position  ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so an item's id changes when rows are inserted or
        // deleted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means the list has no row to recycle, so a new one is built; recycled
        // views skip creation and are only refreshed below.
        if (convertView == null) {
            convertView = createItemView(getItem(position), position);
            if (getAdapterListener() != null) {
                getAdapterListener().onAdapterCreateView(convertView, getItem(position), position);
            }
        }

        updateItemView(getItem(position), convertView, position);
        if (getAdapterListener() != null) {
            getAdapterListener().onAdapterWillDisplayView(convertView, getItem(position), position);
        }
        return convertView;
    }

    /**
     * Subclasses override this to build the row view; its result is handed to updateItemView and
     * to the listener.
     */
    public View createItemView(Object obj, int position) {
        return null;
    }

    public void updateItemView(Object obj, View view, int position) {
        // Stores the bound item on the row view so handlers can read it back from the view.
        view.setTag(obj);
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }
}
