/*
 * Formats and parses dates for display. It turns millisecond times, or strings in the yyyy-MM-dd
 * HH:mm:ss and yyyy-MM-dd patterns, into shorter forms, relative labels such as 昨天 and 前天, weekday
 * names and whole-unit differences. Most string helpers parse with parseDatetime or getDateF and
 * reformat with a fresh SimpleDateFormat. The relative-time path reuses shared static formatters
 * instead. Parse failures are printed and become null.
 */
package com.raltalia.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.raltalia.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Patterns are public and non-final. The static formatters below copy three of them when the
	 * class loads, so reassigning a field later does not reach those formatters.
	 */
	public static String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	public static String DEFAULT_TIME_FORMAT = "HH:mm:ss";
	public static String DEFAULT_SIMPLE_DATETIME_FORMAT = "MM-dd HH:mm";
	public static String DEFAULT_SIMPLE_DATE_FORMAT = "MM-dd";
	public static String DEFAULT_SIMPLE_DATE_FORMAT1 = "MM.dd";
	public static String DEFAULT_SIMPLE_DATE_FORMAT2 = "yyyy.MM.dd";
	public static String DEFAULT_SIMPLE_DATE_FORMAT_CN = "M月d";
	public static String DEFAULT_SIMPLE_TIME_FORMAT = "HH:mm";

	private static SimpleDateFormat sTimeFormater = new SimpleDateFormat(
			DateUtil.DEFAULT_SIMPLE_TIME_FORMAT);
	private static SimpleDateFormat sDateTimeFormater = new SimpleDateFormat(
			DateUtil.DEFAULT_DATETIME_FORMAT);
	private static SimpleDateFormat sThisYearDateTimeFormater = new SimpleDateFormat(
			DateUtil.DEFAULT_SIMPLE_DATETIME_FORMAT);

	public static Date getDate(long milliseconds) {
		Date date = new Date(milliseconds);
		return date;
	}

	public static String getRelativeDateTime(long milliseconds) {
		Date date = new Date(milliseconds);
		return getRelativeDateTime(date);
	}

	/**
	 * 
	 * @param date
	 * @return 22:25 昨天 22:25 前天 22:25 10-23 12:34 2012-12-24 12:44
	 */
	public static String getRelativeDateTime(Date date) {
		int intervalDays = getIntervalDaysFromNow(date);

		// 0 days gives HH:mm, 1 prefixes 昨天 and 2 prefixes 前天. Any other count, including a
		// negative one for a future date, goes to getDateTime with false: MM-dd HH:mm within this
		// year and the full pattern otherwise.
		return intervalDays == 0 ? getTime(date) : intervalDays == 1 ? String
				.format("昨天 %s", getTime(date))
				: intervalDays == 2 ? String.format("前天 %s", getTime(date))
						: getDateTime(date, false);
	}

	/**
	 * 获取date到现在date相隔多少天,规则为：22点和23点相差0天，22点和第二天凌晨1点相差1天
	 * 
	 * @param date
	 * @return
	 */
	private static int getIntervalDaysFromNow(Date date) {
		// Counts calendar days, not elapsed hours, from year and day-of-year in the default time
		// zone. Each year apart adds 365, and the loop adds one per leap year from the earlier
		// year up to the current one. Example: day 365 of a non-leap last year against day 1 now
		// gives 365 + 1 - 365 = 1.
		Calendar sCalendar = Calendar.getInstance();
		sCalendar.setTime(date);
		int sYears = sCalendar.get(Calendar.YEAR);
		int sDays = sCalendar.get(Calendar.DAY_OF_YEAR);
		Calendar eCalendar = Calendar.getInstance();
		eCalendar.setTime(new Date());
		int eYears = eCalendar.get(Calendar.YEAR);
		int eDays = eCalendar.get(Calendar.DAY_OF_YEAR);

		// 获取两个时间相隔多少天
		int interval = (eYears - sYears) * 365;
		interval += eDays - sDays;
		// 闰年多一天
		for (; sYears < eYears; sYears++) {
			if (isLeapYear(sYears))
				interval++;
		}

		return interval;
	}

	/**
	 * 是否是闰年
	 * 
	 * @param year
	 * @return
	 */
	private static boolean isLeapYear(int year) {
		// && binds tighter than ||, so this reads: multiples of 400, or multiples of 4 that are
		// not multiples of 100.
		return (year % 400 == 0) || (year % 4 == 0) && (year % 100 != 0);
	}

	/**
	 * 是否是今年
	 * 
	 * @param date
	 * @return
	 */
	private static boolean isThisYear(Date date) {
		return date.getYear() == new Date().getYear();
	}

	/**
	 * 获得时间
	 * 
	 * @param date
	 * @return
	 */
	private static String getTime(Date date) {
		return sTimeFormater.format(date);
	}

	/**
	 * 获得时间
	 * 
	 * @param date
	 * @return
	 */
	private static String getDateTime(Date date, boolean formatThisYear) {
		// The short MM-dd HH:mm form is used only when the date is in the current year and
		// formatThisYear is false.
		return isThisYear(date) && formatThisYear == false ? sThisYearDateTimeFormater
				.format(date) : sDateTimeFormater.format(date);
	}

	/**
	 * Filled lazily by getWeek from StringUtil.getWeek, whose first entry is Sunday to match
	 * Date.getDay, which returns 0 for Sunday.
	 */
	public static String[] week;

	public static String getWeek(Context context, String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		if (week == null) {
			week = StringUtil.getWeek();
		}
		java.util.Date d = getDateF(date);
		return week[d.getDay()];
	}

	public static String getDate() {
		String datetime = getDatetime();
		return subDate(datetime);
	}

	public static String getDate(String d) {
		if (TextUtils.isEmpty(d)) {
			return "";
		}
		java.util.Date date = parseDatetime(d);
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
		return sdf.format(date);
	}

	public static String getDateStr(String d) {
		if (TextUtils.isEmpty(d)) {
			return "";
		}
		java.util.Date date = getDateF(d);
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT2);
		// Dropping two characters removes the century digits, turning yyyy.MM.dd into yy.MM.dd.
		return sdf.format(date).substring(2);
	}

	/**
	 * Returns null after printing the stack trace when d does not start with a yyyy-MM-dd date.
	 */
	public static Date getDateF(String d) {
		SimpleDateFormat sdff = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
		Date date = null;
		try {
			date = sdff.parse(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getDatetime() {
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATETIME_FORMAT);
		return sdf.format(new java.util.Date());
	}

	public static String getSimpleDatetime(String d) {
		if (TextUtils.isEmpty(d)) {
			return "";
		}
		java.util.Date date = parseDatetime(d);
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATETIME_FORMAT);
		return sdf.format(date);
	}

	public static String getSimpleDate(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT);
		return sdf.format(parseDatetime(date));
	}

	public static String getSimpleDate1(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_DATE_FORMAT1);
		return sdf.format(parseDatetime(date));
	}

	public static String getSimpleDateCN(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(
				DEFAULT_SIMPLE_DATE_FORMAT_CN);
		return sdf.format(parseDatetime(date));
	}

	public static String getSimpleTime(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_SIMPLE_TIME_FORMAT);
		return sdf.format(parseDatetime(date));
	}

	public static String getDatetime(long ms) {
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATETIME_FORMAT);
		return sdf.format(new java.util.Date(ms));
	}

	/**
	 * 判断时间是否是今天(要求两个时间格式相同,例如都是yyyy-MM-dd HH:mm:ss格式)
	 */
	public static boolean isToday(String time) {
		boolean isToday = false;
		String cTime;
		try {
			// Compares the first ten characters of now and of time, which is the yyyy-MM-dd part
			// of the default pattern. A null or shorter time throws here and leaves the result
			// false.
			cTime = getDatetime().substring(0, 10);
			time = time.substring(0, 10);
			isToday = cTime.equals(time);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isToday;
	}

	/**
	 * SimpleDateFormat parses from the start and ignores trailing text. On a ParseException the
	 * trace is printed and null is returned.
	 */
	public static java.util.Date parseDatetime(String d) {
		java.util.Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATETIME_FORMAT);
			date = sdf.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static java.util.Date parseDate(String d) {
		java.util.Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
			date = sdf.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 时间date1和时间date2相差多少天(如果date1比date2早,返回0)
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 * @throws ParseException
	 */
	public static int diffDate(Date date1, Date date2) throws ParseException {
		int d_d = 0;
		if (date1 != null && date2 != null) {
			// The millisecond gap is divided down and truncated, so 47 hours gives 1 day. A null
			// on either side also gives 0.
			long ca = date1.getTime() - date2.getTime();
			if (ca > 0) {
				d_d = (int) (ca / 1000 / 60 / 60 / 24);
			}
		}
		return d_d;
	}

	/**
	 * 时间date1和时间date2相差多少小时(如果date1比date2早,返回0)
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 * @throws ParseException
	 */
	public static int diffHour(Date date1, Date date2) throws ParseException {
		int d_h = 0;
		if (date1 != null && date2 != null) {
			long ca = date1.getTime() - date2.getTime();
			if (ca > 0) {
				d_h = (int) (ca / 1000 / 60 / 60);
			}
		}
		return d_h;
	}

	/**
	 * 时间date1和时间date2相差多少分钟(如果date1比date2早,返回0)
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 * @throws ParseException
	 */
	public static int diffMinute(Date date1, Date date2) throws ParseException {
		int d = 0;
		if (date1 != null && date2 != null) {
			long ca = date1.getTime() - date2.getTime();
			if (ca > 0) {
				d = (int) (ca / 1000 / 60);
			}
		}
		return d;
	}

	/**
	 * 字符串的日期格式的计算
	 */
	public static String subDate(String date) {
		String s = date;
		if (!TextUtils.isEmpty(date)) {
			// Keeps the first ten characters, the yyyy-MM-dd part of a default datetime string.
			// Null or empty input is returned as is, and a shorter non-empty string throws.
			return date.substring(0, 10);
		}
		return s;
	}

	/**
	 * 是不是过期了
	 * 
	 * @param datetime
	 *            字符串
	 * @return
	 */
	public static boolean isExpire(String datetime) {
		boolean b = false;
		try {
			// Expired means now is at or after the parsed time. An unparseable string makes the
			// parse return null, the comparison then throws, and the empty catch leaves false.
			java.util.Date date = parseDatetime(datetime);
			java.util.Date today = new java.util.Date();
			if (today.getTime() >= date.getTime()) {
				b = true;
			}
		} catch (Exception e) {
		}
		return b;
	}

	public static String getCommonFormatDate(Context c, String time) {
		try {
			// Both sides use the date-only pattern, so time of day is dropped and diffDate counts
			// whole days between two midnights. The current datetime string parses by its date
			// prefix.
			Date d = parseDate(time);
			Date t = parseDate(getDatetime());
			int diffDate = diffDate(t, d);

			// 0, meaning today or later, shows HH:mm through getSimpleTime, which needs the full
			// datetime form. Exactly 1 shows the yesterday string resource, and 2 or more shows
			// MM-dd. If anything throws, time is returned unchanged.
			if (diffDate <= 0) {
				// 小于1天显示时间
				time = getSimpleTime(time);
			} else if (diffDate <= 1) {
				// 大于1天小于2天
				time = c.getString(R.string.format_yesterday);
			} else {
				// 其他时间显示月份日期
				time = getSimpleDate(time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 获取当前时间戳
	 * 
	 * @return
	 */
	public static String getTimeStamp() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Fields are not zero-padded, so 09:07:02 appears as 9:7:2, unlike the padded output of
		// getDatetime.
		StringBuilder timeStamp = new StringBuilder().append(year).append("-")
				.append(month).append("-").append(day).append(" ").append(hour)
				.append(":").append(minute).append(":").append(second);
		return timeStamp.toString();
	}

}
