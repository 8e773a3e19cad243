/*
 * Converts between epoch values, Date objects and date strings in a few fixed patterns, and
 * computes day, hour and minute differences between dates. Most string helpers parse input with
 * getDateF, parseDate or parseDatetime, which print the stack trace and return null on bad input,
 * then format the result with a new SimpleDateFormat. The relative-time path runs from
 * getRelativeDateTime to getIntervalDaysFromNow and then to getTime or getDateTime, which share
 * three static formatters built once at class load. The week array is filled from StringUtil on
 * the first getWeek call and then reused.
 */
package com.raltalia.landlord.utils;

import android.content.Context;
import android.text.TextUtils;
import com.raltalia.common.utils.StringUtil;


import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {

    /**
     * Weekday labels indexed by Date.getDay(), so position 0 is read for Sunday; null until
     * getWeek first runs.
     */
    public static String[] week;

    public static String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String DEFAULT_DATETIME_FORMAT_TO = "yyyy-MM-dd HH:mm";
    public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    public static String DEFAULT_DATE_CAL_FORMAT = "yyyy年MM月";
    public static String DEFAULT_TIME_FORMAT = "HH:mm:ss";

    public static String DEFAULT_SIMPLE_DATETIME_FORMAT = "MM-dd HH:mm";
    public static String DEFAULT_SIMPLE_DATE_FORMAT = "MM-dd";
    public static String DEFAULT_SIMPLE_DATE_FORMAT1 = "MM.dd";
    public static String DEFAULT_SIMPLE_DATE_FORMAT_CN = "MM月dd日";
    public static String DEFAULT_SIMPLE_TIME_FORMAT = "HH:mm";

    public static String DEFAULT_SIMPLE_YEAR_FORMAT = "yyyy";
    public static String DEFAULT_SIMPLE_MONTH_FORMAT = "MM";
    public static String DEFAULT_SIMPLE_DAY_FORMAT = "dd";

    /**
     * The three static formatters are used only by getTime and getDateTime, are created once with
     * the default locale and time zone, and are shared by every call.
     */
    private static SimpleDateFormat sTimeFormater = new SimpleDateFormat(DateUtil.DEFAULT_SIMPLE_TIME_FORMAT);

    private static SimpleDateFormat sDateTimeFormater = new SimpleDateFormat(DateUtil.DEFAULT_DATETIME_FORMAT);

    private static SimpleDateFormat sThisYearDateTimeFormater = new SimpleDateFormat(DateUtil.DEFAULT_SIMPLE_DATETIME_FORMAT);

    /**
     * 根据毫秒数获取Date
     *
     * @param milliseconds
     * @return
     */
    public static Date getDate(long milliseconds) {
        Date date = new Date(milliseconds);
        return date;
    }

    /**
     * 根据毫秒数获取相对时间
     *
     * @param milliseconds
     * @return
     */
    public static String getRelativeDateTime(long milliseconds) {
        Date date = new Date(milliseconds);
        return getRelativeDateTime(date);
    }

    /**
     * Treats the string as whole seconds since the epoch, so "1500000000" becomes 1500000000000 ms
     * before formatting with the given pattern; a non-numeric string makes Long.parseLong throw
     * NumberFormatException.
     */
    public static String getDateString1(String seconds, String formater) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(seconds) * 1000);
        Date date = c.getTime();
        String dateStr = TimeUtil.getFormatDateStr(date, formater);
        return dateStr;
    }

    /**
     * Same as getDateString1 but takes the seconds as a long; the multiplication by 1000 overflows
     * for values beyond about 9.2e15 seconds.
     */
    public static String getDateString2(long seconds, String formater) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        Date date = c.getTime();
        String dateStr = TimeUtil.getFormatDateStr(date, formater);
        return dateStr;
    }

    /**
     * 获取相对时间
     *
     * @param date
     * @return
     */
    public static String getRelativeDateTime(Date date) {
        // Chooses the label from the calendar-day distance to now: 0 gives only HH:mm, 1 and 2
        // prefix HH:mm with the labels for one and two days ago, and any other value, including
        // negative ones for future dates, falls to getDateTime, which drops the year for dates in
        // the current year.
        int intervalDays = getIntervalDaysFromNow(date);
        return intervalDays == 0 ? getTime(date) : intervalDays == 1 ? String.format("昨天 %s", getTime(date))
                : intervalDays == 2 ? String.format("前天 %s", getTime(date)) : getDateTime(date, false);
    }

    /**
     * 计算两个日期之间相差的天数<br>
     *
     * @param date 日期
     * @return 相差天数<br>
     */
    private static int getIntervalDaysFromNow(Date date) {
        int sYears;
        int sDays;
        // Compares calendar fields rather than milliseconds, so any two times on the same date
        // give 0 whatever the hour, and dates after today give negative values.
        Calendar sCalendar = Calendar.getInstance();
        sCalendar.setTime(date);
        sYears = sCalendar.get(Calendar.YEAR);
        sDays = sCalendar.get(Calendar.DAY_OF_YEAR);


        int eYears;
        int eDays;
        Calendar eCalendar = Calendar.getInstance();
        eCalendar.setTime(new Date());

        eYears = eCalendar.get(Calendar.YEAR);
        eDays = eCalendar.get(Calendar.DAY_OF_YEAR);

        // 相差的天数
        int interval = (eYears - sYears) * 365;
        // Counts every year as 365 days plus the day-of-year difference, then the loop adds one
        // per leap year crossed. Example: 2024-12-31 (day 366) to 2025-01-01 (day 1) gives 365 + 1
        // - 366 = 0, and 2024 being leap lifts it to 1.
        interval += eDays - sDays;

        // 考虑闰年的问题
        for (; sYears < eYears; sYears++) {
            // Tests the starting year of each crossed span, since that year's extra day is what
            // the 365-day base misses.
            if (DateUtil.isLeapYear(sYears)) {
                interval++;
            }
        }

        return interval;
    }

    /***
     * year % 4 == 0 && year % 100 != 0 OR year % 400 == 0
     *
     * @param year
     * @return
     */
    private static boolean isLeapYear(int year) {
        // 2000 passes the 400 test; 1900 fails both branches; 2024 passes the second.
        return year % 400 == 0 || (year % 4 == 0 && year % 100 != 0);
    }

    /**
     * 判断日期是否为当年
     *
     * @param date
     * @return
     */
    private static boolean isThisYear(Date date) {
        // Date.getYear returns the year minus 1900, which does not matter here because only
        // equality is tested.
        return date.getYear() == new Date().getYear();
    }

    /**
     * 获取时间 HH:mm
     *
     * @param date
     * @return
     */
    private static String getTime(Date date) {
        return sTimeFormater.format(date);
    }

    /**
     * 获取日期
     *
     * @param date
     * @param formatThisYear 是否格式化当年
     * @return
     */
    private static String getDateTime(Date date, boolean formatThisYear) {
        // With formatThisYear false, dates in the current year use MM-dd HH:mm and others the full
        // yyyy-MM-dd HH:mm:ss; passing true forces the full pattern.
        return isThisYear(date) && !formatThisYear ? sThisYearDateTimeFormater.format(date) : sDateTimeFormater
                .format(date);
    }

    /**
     * 获取星期
     */
    public static String getWeek(Context context, String date) {
        // Empty or null input returns an empty string; text getDateF cannot parse yields a null
        // Date, and d.getDay() then throws NullPointerException.
        if (TextUtils.isEmpty(date))
            return "";
        if (week == null) {
            week = StringUtil.getWeek();
        }
        Date d = getDateF(date);
        return week[d.getDay()];
    }

    /**
     * 获取日期
     *
     * @return
     */
    public static String getDate() {
        // Keeps the first ten characters of the current yyyy-MM-dd HH:mm:ss string, which is the
        // yyyy-MM-dd part.
        String datetime = DateUtil.getDatetime();
        return subDate(datetime);

    }

    /**
     * 获取时间 yyyy-MM-dd
     *
     * @return
     */
    public static String getDate(String d) {
        // Expects the full datetime pattern; a date-only string fails parseDatetime, and format
        // then throws on the null Date.
        if (TextUtils.isEmpty(d))
            return "";
        Date date = parseDatetime(d);
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        return sdf.format(date);
    }

    /**
     * 获取时间 M.d
     *
     * @return
     */
    public static String getDateStr(String d) {
        if (TextUtils.isEmpty(d))
            return "";
        // Parsed as yyyy-MM-dd and reformatted as MM.dd, so 2024-03-05 becomes 03.05.
        Date date = getDateF(d);
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT1);
        return sdf.format(date);
    }

    /**
     * 获取时间 M月d日
     *
     * @return
     */
    public static String getDateMonthAndDayStr(String d) {
        if (TextUtils.isEmpty(d))
            return "";
        // Parsed as yyyy-MM-dd and reformatted with the Chinese month-and-day pattern, keeping
        // two-digit month and day.
        Date date = getDateF(d);
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT_CN);
        return sdf.format(date);
    }

    /**
     * 获取时间 M月d日
     *
     * @return
     */
    public static String getMonthAndDayStr(Date date) {
        if (date == null)
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT_CN);
        return sdf.format(date);
    }

    /**
     * 获取时间 yyyy-MM-dd
     */
    public static Date getDateF(String d) {
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over (2024-02-30
        // parses as 2024-03-01) and trailing text such as a time part is ignored; any exception,
        // including from null input, returns null.
        SimpleDateFormat sdff = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        Date date = null;
        try {
            date = sdff.parse(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 获取日期用于显示 yyyy-MM-dd
     */
    public static String getStringOfDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        return sdf.format(date);
    }

    public static String getStringOfDateCal(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_CAL_FORMAT);
        return sdf.format(date);
    }


    /**
     * 字符串转换成日期
     *
     */
    public static String getDateString(String dateString, String formart) {
        // Normalises the string by parsing and re-formatting with the same pattern, so lenient
        // parsing applies: with yyyy-MM-dd, 2024-1-5 comes back as 2024-01-05. On a parse failure
        // the input is returned unchanged.
        Date date = null;
        String string = null;
        SimpleDateFormat sdff = new SimpleDateFormat(formart);
        try {
            date = sdff.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
            return dateString;
        }
        string = sdff.format(date);
        return string;
    }

    /**
     * 获取当前时间的字符串形式
     *
     * @return
     */
    public static String getDatetime() {
        // Reads the current time in the default time zone; getDate(), isToday and
        // getCommonFormatDate all build on this string.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATETIME_FORMAT);
        return sdf.format(new Date());

    }

    /**
     * 获取时间 M-d H:m
     *
     * @param d
     * @return
     */
    public static String getSimpleDatetime(String d) {
        // Requires full yyyy-MM-dd HH:mm:ss input; 2024-03-05 14:30:00 becomes 03-05 14:30.
        if (TextUtils.isEmpty(d))
            return "";
        Date date = parseDatetime(d);
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATETIME_FORMAT);
        return sdf.format(date);
    }

    /**
     * 获取时间 M-d
     *
     * @param datetime
     * @return
     */
    public static String getSimpleDate(String datetime) {
        // Takes the same full datetime input as getSimpleDatetime and keeps only MM-dd.
        if (TextUtils.isEmpty(datetime))
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT);
        return sdf.format(parseDatetime(datetime));
    }

    /**
     * 获取时间 M.d
     *
     * @param datetime
     * @return
     */
    public static String getSimpleDate1(String datetime) {
        if (TextUtils.isEmpty(datetime))
            return "";
        // Takes full datetime input and keeps MM.dd, so 2024-03-05 14:30:00 becomes 03.05.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT1);
        return sdf.format(parseDatetime(datetime));
    }

    /**
     * 获取时间 M-d
     *
     * @param datetime
     * @return
     */
    public static String getSimpleDate2(String datetime) {
        if (TextUtils.isEmpty(datetime))
            return "";
        // Unlike getSimpleDate, accepts date-only yyyy-MM-dd input through parseDate.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT);
        return sdf.format(parseDate(datetime));
    }

    /**
     * 获取时间 M月d日
     *
     * @param datetime
     * @return
     */
    public static String getSimpleDateCN(String datetime) {
        if (TextUtils.isEmpty(datetime))
            return "";
        // Full datetime input reformatted with the Chinese month-and-day pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT_CN);
        return sdf.format(parseDatetime(datetime));
    }

    /**
     * 获取时间 HH:mm
     *
     * @param datetime
     * @return
     */
    public static String getSimpleTime(String datetime) {
        if (TextUtils.isEmpty(datetime))
            return "";
        // Keeps only HH:mm from full datetime input.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_TIME_FORMAT);
        return sdf.format(parseDatetime(datetime));
    }

    /**
     * 获取指定时间的字符串形式
     *
     * @return
     */
    public static String getDatetime(long ms) {
        // Takes milliseconds since the epoch, not seconds as in getDateString2.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATETIME_FORMAT);
        return sdf.format(new Date(ms));

    }

    /**
     * Compares the yyyy-MM-dd prefix of now and of the argument; a null or shorter argument throws
     * inside the try and yields false.
     */
    public static boolean isToday(String time) {
        boolean b = false;
        try {
            String cTime = DateUtil.getDatetime().substring(0, 10);
            b = cTime.equals(time.substring(0, 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static boolean isSameDay(Date d1, Date d2) {
        // Null on either side counts as a different day.
        if (d1 == null || d2 == null) {
            return false;
        }

        long t1 = d1.getTime();
        long t2 = d2.getTime();

        // 相差超过一天（毫秒）
        if (Math.abs(t1 - t2) > 86400000L) {
            return false;
        }

        // Two times less than a day apart can still straddle midnight, so the final check compares
        // calendar dates: 23:30 and 00:10 the next morning are 40 minutes apart yet format
        // differently.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String strDate1 = sdf.format(d1);
        String strDate2 = sdf.format(d2);

        return strDate1.equalsIgnoreCase(strDate2);
    }

    public static int compareDate(Date d1, Date d2) {
        // Returns 0 for the same calendar date even when the times differ, otherwise 1 if d1 is
        // later and -1 if earlier; a null argument passes isSameDay as false and then throws at
        // getTime.
        if (isSameDay(d1, d2)) {
            return 0;
        }

        long t1 = d1.getTime();
        long t2 = d2.getTime();

        return t1 > t2 ? 1 : -1;
    }

    /**
     * Only ParseException is caught, so a null argument propagates a NullPointerException, whereas
     * getDateF swallows every exception.
     */
    public static Date parseDatetime(String d) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATETIME_FORMAT);
            date = sdf.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Date-only counterpart of parseDatetime; the result is midnight in the default time zone and
     * trailing time text is ignored.
     */
    public static Date parseDate(String d) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
            date = sdf.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getStringOfCheckinAndCheckout(Date checkin,
                                                       Date checkout) {
        // Defaults to showing the year.
        return getStringOfCheckinAndCheckout(checkin, checkout, true);
    }

    public static String getStringOfCheckinAndCheckout(Date checkin,
                                                       Date checkout, boolean showYear) {

        String strCheckin = null;
        String strCheckout = null;

        SimpleDateFormat sdf = null;
        // With the year the dates are joined by " - ", as in 2024.03.05 - 2024.03.08; without it
        // by a bare hyphen, as in 03.05-03.08.
        if (showYear) {
            sdf = new SimpleDateFormat("yyyy.MM.dd");
        } else {
            sdf = new SimpleDateFormat("MM.dd");
        }

        strCheckin = sdf.format(checkin);
        strCheckout = sdf.format(checkout);

        return showYear ? strCheckin + " - " + strCheckout : strCheckin + "-"
                + strCheckout;
    }

    /**
     * 计算两个日期之间相差的天数
     *
     *
     */
    public static int daysBetween(Date smdate, Date bdate)
            throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Round-tripping each Date through yyyy-MM-dd drops the time of day, so only calendar
        // dates are compared.
        Date date = sdf.parse(sdf.format(smdate));
        Date date1 = sdf.parse(sdf.format(bdate));

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Rounding, rather than truncating, keeps a day that is an hour short or long across a
        // daylight-saving change counted as one day.
        long time1 = cal.getTimeInMillis();
        cal.setTime(date1);
        long time2 = cal.getTimeInMillis();
        // The difference is rounded to whole days. The result is negative when bdate is before
        // smdate.
        long between_days = Math.round((time2 - time1) / (1000d * 3600 * 24));

        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * 计算两个日期之间相差的天数
     *
     *
     */
    public static int daysBetween(String smdate, String bdate)
            throws ParseException {
        // Divides with integer truncation rather than rounding, so a 47-hour span counts as 1;
        // either string must start with yyyy-MM-dd or ParseException is thrown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * Calendar.add carries into months and years, so 2024-01-31 plus 1 gives 2024-02-01, and a
     * negative count moves back.
     */
    public static Date dateAfterDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * @param date1 计算日期大
     * @param date2 计算日期小
     * @return
     * @throws ParseException
     */
    public static int diffDate(Date date1, Date date2) throws ParseException {
        // Counts whole 24-hour periods, truncated, so 47 hours gives 1; returns 0 when date1 is
        // not later than date2 or either is null.
        int days = 0;
        if (date1 != null && date2 != null) {
            long ca = date1.getTime() - date2.getTime();
            if (ca > 0)
                days = (int) (((ca / 1000) / 60) / 60 / 24);
        }
        return days;
    }

    /**
     * @param date1 计算日期大
     * @param date2 计算日期小
     * @return
     * @throws ParseException
     */
    public static int diffHour(Date date1, Date date2) throws ParseException {
        // Whole hours, truncated, so 90 minutes gives 1; same zero rules as diffDate.
        int days = 0;
        if (date1 != null && date2 != null) {
            long ca = date1.getTime() - date2.getTime();
            if (ca > 0)
                days = (int) ((ca / 1000) / 60 / 60);
        }
        return days;
    }

    /**
     * @param date1 计算日期大
     * @param date2 计算日期小
     * @return
     * @throws ParseException
     */
    public static int diffMinute(Date date1, Date date2) throws ParseException {
        // Whole minutes, truncated, so 119 seconds gives 1; same zero rules as diffDate.
        int days = 0;
        if (date1 != null && date2 != null) {
            long ca = date1.getTime() - date2.getTime();
            if (ca > 0) {
                days = (int) ((ca / 1000) / 60);
            }
        }
        return days;
    }

    /**
     * 根据日期时间获取日期
     *
     *
     * @return
     */
    public static String subDate(String date) {
        // A non-empty string shorter than ten characters throws StringIndexOutOfBoundsException;
        // null or empty is returned as is.
        if (!TextUtils.isEmpty(date))
            return date.substring(0, 10);
        else
            return date;
    }

    /**
     * Check是否超出目前的时间
     *
     * @param datetime
     * @return true:已经过期,false:没有超出
     */
    public static boolean isExpire(String datetime) {
        // True when now is at or past the given datetime; unparseable input gives a null Date
        // whose NullPointerException is swallowed, so the result is false.
        boolean r = false;
        Date date;
        try {
            date = DateUtil.parseDatetime(datetime);
            Date today = new Date();
            if (today.getTime() >= date.getTime()) {
                r = true;
            }
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * 一般的日期格式
     *
     * @param c
     * @param time yyyy-MM-dd HH:mm:ss
     * @return 1. 相差不足一天 : HH:mm<br>
     * 2. 相差一天 : null<br>
     * 3. 其他 : MM-dd<br>
     */
    public static String getCommonFormatDate(Context c, String time) {
        // Both values are cut to dates with parseDate, so diffDate counts calendar days: today or
        // a future date gives HH:mm, yesterday gives null, and two or more days back gives MM-dd.
        // Those two branches need the full datetime pattern; if formatting fails, the original
        // string is returned.
        Date d, t;
        try {
            d = parseDate(time);
            t = parseDate(getDatetime());
            int diffDate = DateUtil.diffDate(t, d);
            if (diffDate <= 0) {
                time = getSimpleTime(time);
            } else if (diffDate <= 1) {
                time = null;
            } else {
                time = getSimpleDate(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the + 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Fields are not zero-padded, so 5 March 2024 at 09:05:03 gives 2024-3-5 9:5:3.
        return String.valueOf(year) + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
    }

    /**
     * Same behaviour as getDateF: yyyy-MM-dd, with null on any failure.
     */
    public static Date getDateByStr(String dateStr) {
        Date strtodate = null;
        try {
            DateFormat df = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
            strtodate = df.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strtodate;
    }

    /**
     * An invalid pattern makes the SimpleDateFormat constructor throw inside the try, so that case
     * also returns null.
     */
    public static Date getDateByStr(String dateStr, String format) {
        Date strtodate = null;
        try {
            DateFormat df = new SimpleDateFormat(format);
            strtodate = df.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strtodate;
    }

    public static int countDays(Date date1, Date date2) {
        GregorianCalendar gc1, gc2;
        gc1 = new GregorianCalendar();
        gc2 = new GregorianCalendar();
        gc1.setTime(date1);
        gc2.setTime(date2);
        return getDays(gc1, gc2);
    }

    static int getDays(GregorianCalendar g1, GregorianCalendar g2) {
        int elapsed = 0;
        GregorianCalendar gc1, gc2;
        // gc1 取较早的日期，gc2 取较晚的日期
        if (g2.after(g1)) {
            // Works on clones so the caller's calendars stay unchanged, and orders them so gc1 is
            // never later than gc2.
            gc2 = (GregorianCalendar) g2.clone();
            gc1 = (GregorianCalendar) g1.clone();
        } else {
            gc2 = (GregorianCalendar) g1.clone();
            gc1 = (GregorianCalendar) g2.clone();
        }
        // Moving both to midnight makes the loop count calendar days; argument order does not
        // matter and the result is never negative.
        gc2.clear(Calendar.MILLISECOND);
        gc2.clear(Calendar.SECOND);
        gc2.clear(Calendar.MINUTE);
        gc2.set(Calendar.HOUR_OF_DAY, 0);
        gc1.clear(Calendar.MILLISECOND);
        gc1.clear(Calendar.SECOND);
        gc1.clear(Calendar.MINUTE);
        gc1.set(Calendar.HOUR_OF_DAY, 0);

        // Steps one day at a time, so 2024-02-27 to 2024-03-01 takes three steps through the leap
        // day.
        while (gc1.before(gc2)) {
            gc1.add(Calendar.DATE, 1);
            elapsed++;
        }
        return elapsed;
    }

    /**
     * Lists each date from dateFirst up to but not including dateSecond: 2024-03-01 and 2024-03-04
     * give three entries. An equal or earlier second date gives an empty list, and a parse failure
     * returns an empty list because both strings are parsed before the loop.
     */
    public static ArrayList<String> getRangeDate(String dateFirst, String dateSecond) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        ArrayList<String> dateList = new ArrayList<String>();
        try {
            Date dateOne = dateFormat.parse(dateFirst);
            Date dateTwo = dateFormat.parse(dateSecond);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateOne);
            while (calendar.getTime().before(dateTwo)) {
                dateList.add(dateFormat.format(calendar.getTime()));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateList;
    }

    public static String getTomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow at the current time of day, handed to TimeUtil with the yyyy.MM.dd pattern.
        return TimeUtil.getFormatDateStr(calendar.getTime(), "yyyy.MM.dd");
    }

    public static Date getTomorrowDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static String getTodayAddedDaysDate(Date date, int days) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        // Shifts by days, formats as a full datetime and cuts it back with getDate(String), giving
        // yyyy-MM-dd.
        return getDate(getDatetime(calendar.getTime().getTime()));

    }


    public static int getYear(String date) {

        // Empty input returns -1; unparseable text gives a null Date, and format then throws.
        if (TextUtils.isEmpty(date)) {
            return -1;
        }
        Date date1 = getDateF(date);
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_YEAR_FORMAT);
        return Integer.parseInt(sdf.format(date1));
    }

    public static int getMonth(String date) {

        if (TextUtils.isEmpty(date)) {
            return -1;
        }
        // Month as 1 to 12, so 2024-03-05 gives 3.
        Date date1 = getDateF(date);
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_MONTH_FORMAT);
        return Integer.parseInt(sdf.format(date1));
    }

    public static int getDayTo(String date) {

        if (TextUtils.isEmpty(date)) {
            return -1;
        }
        // Day of month as a number; getDay returns the same value as a two-digit string.
        Date date1 = getDateF(date);
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DAY_FORMAT);
        return Integer.parseInt(sdf.format(date1));
    }

    /**
     * 获取时间 dd
     *
     * @param
     * @return
     */
    public static String getDay(String date) {

        if (TextUtils.isEmpty(date))
            return "";
        Date date1 = getDateF(date);
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DAY_FORMAT);
        return sdf.format(date1);
    }

    /**
     * 获取当前月的天数
     *
     * @return
     */
    public static int getCurrentMonthDays() {

        Calendar mCal;
        //实例化一个日历 ，初始化为当前系统时间
        mCal = Calendar.getInstance(Locale.CHINA);
        return mCal.getActualMaximum(Calendar.DATE);
    }

    public static boolean isSameMonth(int month, Date date) {
        // Month is 1-based and compared numerically, so 3 matches any March date in any year.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_MONTH_FORMAT);
        String monthStr = sdf.format(date);
        return TextUtils.isEmpty(monthStr) ? false
                : (month == Integer.parseInt(monthStr))
                ? true
                : false;
    }
}
