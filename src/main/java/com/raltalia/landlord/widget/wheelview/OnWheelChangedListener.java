package com.raltalia.landlord.widget.wheelview;

/**
 * Told whenever the current item of a WheelView changes, by a scroll or by setCurrentItem.
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel    the wheel whose item changed
	 * @param oldValue index of the previous current item
	 * @param newValue index of the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
