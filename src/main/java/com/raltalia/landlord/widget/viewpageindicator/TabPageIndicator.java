package com.raltalia.landlord.widget.viewpageindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page: the text is the adapter's getPageTitle, and an
 * IconPagerAdapter may put an icon left of it (0 = none). Tapping a tab turns the pager; the
 * selected tab is underlined and scrolled into the middle when the row is wider than the view.
 * The indicator takes the pager's page-change listener for itself and hands every event on to
 * the one given with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView {

	private static final int COLOR_NORMAL = 0xFF666666;
	private static final int COLOR_SELECTED = 0xFFFF7F00;

	private final LinearLayout tabLayout;
	private final Paint linePaint = new Paint();
	private final float density;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int selectedIndex;
	private Runnable tabSelector;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (listener != null) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			if (listener != null) {
				listener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setHorizontalScrollBarEnabled(false);
		// A row narrower than the view is stretched to fill it.
		setFillViewport(true);
		linePaint.setColor(COLOR_SELECTED);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds the tabs from the adapter, so changed titles and icons show.
	 */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title, iconAdapter != null ? iconAdapter.getIconResId(i) : 0);
		}
		selectTab(viewPager.getCurrentItem());
		requestLayout();
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		selectTab(item);
	}

	private void addTab(final int index, CharSequence text, int iconResId) {
		TextView tab = new TextView(getContext());
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextSize(15);
		tab.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { COLOR_SELECTED, COLOR_NORMAL }));
		int padH = (int) (12 * density), padV = (int) (10 * density);
		tab.setPadding(padH, padV, padH, padV);
		tab.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		tab.setCompoundDrawablePadding((int) (4 * density));
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(index);
			}
		});
		// Each tab is as wide as its text; the extra width of a short row is shared out equally.
		tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	private void selectTab(int item) {
		selectedIndex = item;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == item);
		}
		if (item >= 0 && item < tabLayout.getChildCount()) {
			animateToTab(tabLayout.getChildAt(item));
		}
		invalidate();
	}

	private void animateToTab(final View tab) {
		if (tabSelector != null) {
			removeCallbacks(tabSelector);
		}
		// Posted, so the tab has its place once the row is laid out.
		tabSelector = new Runnable() {
			public void run() {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				tabSelector = null;
			}
		};
		post(tabSelector);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The underline of the selected tab, in content coordinates (the canvas follows the scroll).
		View tab = tabLayout.getChildAt(selectedIndex);
		if (tab != null) {
			float bottom = tabLayout.getTop() + tab.getBottom();
			canvas.drawRect(tabLayout.getLeft() + tab.getLeft(), bottom - 3 * density,
					tabLayout.getLeft() + tab.getRight(), bottom, linePaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (tabSelector != null) {
			removeCallbacks(tabSelector);
		}
	}
}
