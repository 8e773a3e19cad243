/*
 * Wraps an inflated ListView and switches its transcript mode each time scrolling changes state.
 * When the last item is visible, ALWAYS_SCROLL makes new items scroll into view; anywhere else,
 * NORMAL leaves the position alone. Callers fill the list through getListView.
 */
package com.raltalia.landlord.pages.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.raltalia.landlord.R;

/**
 * ListView封装：停在底部时自动滚动显示新内容
 */
public class ListViewWrapper extends LinearLayout implements AbsListView.OnScrollListener {

	private Context context;

	private ListView listView;

	public ListViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.chatting_list_view_wrapper, this, true);

		listView = (ListView) this.findViewById(R.id.inner_list_view);

		listView.setOnScrollListener(this);
	}

	public ListViewWrapper(Context context) {
		super(context);
	}

	public ListView getListView() {
		return listView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// For example, with 20 adapter items and position 19 as the last visible, the list counts
		// as at the bottom and follows new messages.
		if (isToBottom()) {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}

	}

	private boolean isToBottom() {
		// The adapter must already be set when scrolling begins, since its count is read on every
		// state change.
		return (listView.getAdapter().getCount() - 1) == listView.getLastVisiblePosition();
	}
}
