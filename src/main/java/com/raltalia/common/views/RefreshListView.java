package com.raltalia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalia.common.R;

/**
 * ListView with a pull-down refresh header and a footer that loads more, or shows an end-of-list
 * tip. Load-more starts from a click on the footer or when a scroll stops at the footer.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int HEADER_NORMAL = 0;
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;
	/**
	 * The header grows by the drag distance divided by this.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IRefreshListViewListener refreshListViewListener;
	private AbsListView.OnScrollListener userScrollListener;
	private float lastY = -1;

	private View headerView;
	private ImageView headerArrow;
	private ProgressBar headerProgressBar;
	private TextView headerHint;
	private int headerLoadingHeight;
	private int headerMaxHeight;
	private int headerState = HEADER_NORMAL;
	private boolean pullRefreshEnable = true;

	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgressBar;
	private boolean pullLoadEnable = false;
	private boolean loadingMore = false;
	private boolean showFootTip = false;

	public interface IRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Item clicks whose position excludes the header rows (see setOnItemClickListener).
	 */
	public interface OnItemClickListener extends AdapterView.OnItemClickListener {
	}

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header root is shown at a variable height, 0 while idle.
		headerView = inflater.inflate(R.layout.refresh_listview_header, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerArrow = (ImageView) headerView.findViewById(R.id.refresh_listview_header_refresh_arrow_iv);
		headerProgressBar = (ProgressBar) headerView.findViewById(R.id.refresh_listview_header_loading_pb);
		headerHint = (TextView) headerView.findViewById(R.id.refresh_listview_header_hint_tv);
		headerLoadingHeight = getResources().getDimensionPixelSize(R.dimen.refresh_listview_header_loading_height);
		headerMaxHeight = getResources().getDimensionPixelSize(R.dimen.refresh_listview_header_max_height);
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.refresh_listview_footer, null);
		footerContent = footerView.findViewById(R.id.refresh_listview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.refresh_listview_footer_hint_textview);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.refresh_listview_footer_loading_pb);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);

		super.setOnScrollListener(this);
	}

	public void setRefreshListViewListener(IRefreshListViewListener listener) {
		this.refreshListViewListener = listener;
	}

	/**
	 * Position is counted from the first adapter row, so a header row gives a negative one.
	 */
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	/**
	 * The list keeps its own scroll listener for load-more and passes every event on to this one.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.userScrollListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public boolean getPullRefreshEnable() {
		return pullRefreshEnable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		loadingMore = false;
		if (enable) {
			setFooterHint(R.string.refresh_listview_footer_hint_normal, false);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the refreshing header without calling onRefresh; the caller has already started the
	 * load.
	 */
	public void startRefreshNoSound() {
		setHeaderState(HEADER_REFRESHING);
		setHeaderHeight(headerLoadingHeight);
	}

	public void stopRefresh() {
		if (headerState == HEADER_REFRESHING) {
			setHeaderState(HEADER_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			setFooterHint(R.string.refresh_listview_footer_hint_normal, false);
		}
	}

	public void setShowFootTip(boolean show) {
		showFootTip = show;
	}

	/**
	 * Shows the end-of-list tip in the footer, if setShowFootTip(true) was called.
	 */
	public void showFootTips() {
		if (showFootTip) {
			setFooterHint(R.string.refresh_listview_the_end, false);
		}
	}

	public void hideFootTips() {
		if (pullLoadEnable) {
			setFooterHint(R.string.refresh_listview_footer_hint_normal, false);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loadingMore && refreshListViewListener != null) {
			loadingMore = true;
			setFooterHint(R.string.refresh_listview_footer_hint_loading, true);
			refreshListViewListener.onLoadMore();
		}
	}

	private void setFooterHint(int textId, boolean loading) {
		footerContent.setVisibility(View.VISIBLE);
		footerHint.setText(textId);
		footerProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private void setHeaderState(int state) {
		headerState = state;
		headerArrow.setVisibility(state == HEADER_REFRESHING ? View.GONE : View.VISIBLE);
		headerProgressBar.setVisibility(state == HEADER_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == HEADER_NORMAL) {
			headerArrow.setImageResource(R.drawable.down_icon);
			headerHint.setText(R.string.refresh_listview_header_hint_normal);
		} else if (state == HEADER_READY) {
			headerArrow.setImageResource(R.drawable.up_arrow);
			headerHint.setText(R.string.refresh_listview_header_hint_ready);
		} else {
			headerHint.setText(R.string.refresh_listview_header_hint_loading);
		}
	}

	private int getHeaderHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = headerView.getLayoutParams();
		params.height = height;
		headerView.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The list may get a drag without its ACTION_DOWN, after a row took the down event.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// At the top, a downward drag (or any drag while the header shows) resizes the header.
			if (pullRefreshEnable && headerState != HEADER_REFRESHING && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				int height = Math.max(0, Math.min(headerMaxHeight, (int) (getHeaderHeight() + deltaY / PULL_RATIO)));
				setHeaderHeight(height);
				setHeaderState(height > headerLoadingHeight ? HEADER_READY : HEADER_NORMAL);
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Released: past the loading height it refreshes, otherwise the header closes.
			if (headerState == HEADER_READY && refreshListViewListener != null) {
				startRefreshNoSound();
				refreshListViewListener.onRefresh();
			} else if (headerState != HEADER_REFRESHING) {
				setHeaderState(HEADER_NORMAL);
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (userScrollListener != null) {
			// Counted from the first adapter row, as item click positions are (0 also while the header shows).
			userScrollListener.onScroll(view, Math.max(0, firstVisibleItem - getHeaderViewsCount()), visibleItemCount, totalItemCount);
		}
	}
}
