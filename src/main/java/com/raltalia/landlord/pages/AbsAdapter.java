package com.raltalia.landlord.pages;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Vector;

/**
 * Adapter over a Vector of rows; subclasses build the row views in getView.
 */
public abstract class AbsAdapter extends BaseAdapter {

	protected Context mContext;

	protected Vector<?> mContent = new Vector<Object>();

	public AbsAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mContent.size();
	}

	@Override
	public Object getItem(int position) {
		return mContent.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
