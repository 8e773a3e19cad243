package com.raltalia.landlord.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class WHUtils {

    /**
     * Returns the display size in pixels as {width, height}.
     */
    public static int[] getDisplayWH(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }
}
