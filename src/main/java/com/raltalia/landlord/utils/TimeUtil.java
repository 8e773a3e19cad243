package com.raltalia.landlord.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * Window within which a second call counts as a repeat.
     */
    private static final long FAST_DOUBLE_CLICK_INTERVAL = 500;

    private static long lastClickTime;

    /**
     * Formats the date with the given SimpleDateFormat pattern, in the default time zone.
     */
    public static String getFormatDateStr(Date date, String formater) {
        SimpleDateFormat format = new SimpleDateFormat(formater);
        return format.format(date);
    }

    /**
     * True when called again within 500 ms of the last call that returned false. Only a call that
     * returns false moves the window on.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        if (interval >= 0 && interval < FAST_DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
