package com.raltalia.landlord.listener;

/**翻页结束监听*/
public abstract class OnScrollEndListener {
	/***
	 * 
	 * @param position
	 * @param scrollDeriction
	 *            滑动方向
	 */
	public void onScrollEnd(int position, boolean scrollDeriction) {

	}
}
