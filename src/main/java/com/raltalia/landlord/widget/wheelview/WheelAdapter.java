package com.raltalia.landlord.widget.wheelview;

/**
 * Items of a WheelView: a count and the text of each item.
 */
public interface WheelAdapter {

	/**
	 * Number of items on the wheel.
	 */
	public int getItemsCount();

	/**
	 * Text of the item at index, or null when index is out of range.
	 */
	public String getItem(int index);

	/**
	 * Longest item text in characters, used to measure the wheel's width.
	 */
	public int getMaximumLength();
}
