package com.raltalia.landlord.widget.viewpageindicator;

/**
 * A pager adapter whose pages may carry an icon in their tab of a TabPageIndicator.
 */
public interface IconPagerAdapter {
	/**
	 * Drawable resource shown left of the tab text; 0 means no icon.
	 */
	int getIconResId(int index);

	int getCount();
}
