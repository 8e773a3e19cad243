package com.raltalia.common.utils;

import android.content.Context;

import com.raltalia.common.BaseApplication;

public class PxUtils {

	/**
	 * dp to pixels, rounded. A null context uses the application's resources.
	 */
	public static int dip2px(Context context, float dpValue) {
		Context c = context != null ? context : BaseApplication.getContext();
		float density = c.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}
}
