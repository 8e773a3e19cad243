/*
 * Small string helpers for image URLs, query strings and weekday labels; getWeek's array feeds
 * DateUtil.getWeek.
 */
package com.raltalia.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.raltalia.common.network.RequestParams;

public class StringUtil {

	/**
	 * 图片地址分隔
	 */
	private final static String IMAGE_DOT = ".";

	/**
	 * 指定图片网络URL大图小图换成中图
	 * 
	 * @param s
	 * @return
	 */
	public static String toNormalUrl(String s) {
		String result = s;
		if (!TextUtils.isEmpty(s)) {
			result = s.replaceAll("/large/", "/normal/").replaceAll("/small/",
					"/normal/");
		}
		return result;
	}

	/**
	 * 原样返回指定的图片网络URL
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String toTestUrl(Context context, String url) {
		return url;
	}

	public static String[] getWeek() {
		// Index 0 is Sunday to match Date.getDay.
		String week[] = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		return week;
	}

	/**
	 * 为url拼接参数
	 * @param url
	 * @param params
	 * @return
	 */
	public static String getUrlWithQueryString(String url, RequestParams params) {
	
		if (params != null) {
			String paramString = params.getParamString();

			// A question mark is always added before the parameter string, whatever url already
			// contains.
			url += "?" + paramString;
		}

		return url;
	}
	
	public static String getImageUrlByArgAndQuality(String imageUrl,
			int width, int height, boolean compress, int quality) {

		if (imageUrl == null || imageUrl.length() == 0) {
			return "";
		}
		// Expects a dot and at least two underscores; the name is cut at the second-to-last
		// underscore and rebuilt. Example: img_200-150_90-93.jpg with 100, 80, compress true and
		// quality 70 gives img_100-80c_70-73.jpg.
		String exetendName = imageUrl.substring(imageUrl.lastIndexOf(IMAGE_DOT), imageUrl.length());

		int first_Position = imageUrl.lastIndexOf("_");
		String temp_url = imageUrl.substring(0,
				imageUrl.substring(0, first_Position).lastIndexOf("_"));
		String arg = "_" + width + "-" + height + (compress ? "c_" : "_")
				+ quality + "-" + (quality + 3);
		temp_url += arg;
		temp_url += exetendName;
		return temp_url;
	}
	
}
