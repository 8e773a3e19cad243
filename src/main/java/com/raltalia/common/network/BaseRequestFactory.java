/*
 * Builds HttpRequest objects for the configured API by appending the endpoint path to the base URL
 * from the application config and filling a RequestParams set. The set gets a client_info JSON
 * string, an optional ticket, and the caller's args map serialized as JSON. getClientInfo and
 * convertMap2Json are helpers shared by the public builders. createRequest2 differs from
 * createRequest only by adding convert=1. The returned request has no ResponseHandler, so the
 * caller attaches one before starting it.
 */
package com.raltalia.common.network;

import android.os.Build;
import android.util.DisplayMetrics;

import com.raltalia.common.BaseApplication;
import com.raltalia.common.utils.DeviceUtil;
import com.raltalia.common.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequestFactory {
	private static Logger logger = new Logger("HttpRequest");

	/**
	 * Same as the four-argument overload with a null ticket, so no ticket parameter is sent.
	 */
	public static HttpRequest createRequest(String api, String method, Map<String, Object> args) {
		return createRequest(api, method, args, null);
	}

	/**
	 * Base request factory method.
	 * @param ticket the ticket of this session, identify the user.
	 */
	public static HttpRequest createRequest(String api, String method, Map<String, Object> args, String ticket) {
		// The api string is concatenated straight onto the base URL with no separator added, so
		// any slash must come from one of the two parts.
		String url = BaseApplication.getInstance().getConfig().getApiBaseUrl() + api;
		RequestParams params = new RequestParams();
		params.put("client_info", getClientInfo());
		if (ticket != null) {
			params.put("ticket", ticket);
		}
		if (args != null) {
			// If the map cannot be converted, the error is only logged and the request is still
			// built, just without an args parameter.
			try {
				params.put("args", convertMap2Json(args).toString());
			} catch (JSONException e) {
				logger.e("map转换json失败:%s", e.toString());
			}
		}
		// Only the base url is printed, the query string carries the session ticket
		System.out.println("requestUrl=" + url);
		// The handler is left null here. HttpRequest's constructor throws IllegalArgumentException
		// unless method is GET, POST or DELETE.
		return new HttpRequest(url, method, params, null);
	}
	
	public static HttpRequest createRequest2(String api, String method, Map<String, Object> args, String ticket) {
		String url = BaseApplication.getInstance().getConfig().getApiBaseUrl() + api;
		RequestParams params = new RequestParams();
		params.put("client_info", getClientInfo());
		if (ticket != null) {
			params.put("ticket", ticket);
		}
		if (args != null) {
			try {
				params.put("args", convertMap2Json(args).toString());
			} catch (JSONException e) {
				logger.e("map转换json失败:%s", e.toString());
			}
		}
		// This extra parameter is the only difference from createRequest.
		params.put("convert", "1");
		// Only the base url is printed, the query string carries the session ticket
		System.out.println("requestUrl=" + url);
		return new HttpRequest(url, method, params, null);
	}

	/**
	 * Gets the information of requesting client.
	 */
	private static String getClientInfo() {
		String uniqid = DeviceUtil.getImei(BaseApplication.getContext());
		DisplayMetrics displayMetrics = BaseApplication.getContext().getResources().getDisplayMetrics();
		// For example, a 1080 by 1920 display gives "1080*1920".
		final String screen = String.format("%d*%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
		// Assembled by hand into a flat JSON object whose fields are model, os, screen, uniqid,
		// version, from, appIdentifier and appId. Each value is inserted between quotes exactly as
		// returned.
		StringBuilder result = new StringBuilder();
		result.append("{\"model\":").append("\"").append(DeviceUtil.getDeviceModel()).append("\",");
		result.append("\"os\":").append("\"").append(Build.VERSION.RELEASE).append("\",");
		result.append("\"screen\":").append("\"").append(screen).append("\",");
		result.append("\"uniqid\":").append("\"").append(uniqid).append("\",");
		result.append("\"version\":").append("\"").append(BaseApplication.getInstance().getConfig().getClientVersion())
				.append("\",");
		result.append("\"from\":").append("\"").append(BaseApplication.getInstance().getConfig().getChannel())
				.append("\",");
		result.append("\"appIdentifier\":").append("\"").append(BaseApplication.getInstance().getConfig().getClientName())
				.append("\",");
		result.append("\"appId\":").append("\"").append("1234567890").append("\"}");
		return result.toString();
	}

	/**
	 * Convert map-args to JSONObject.
	 * @param map
	 * @return JSONObject
	 * @throws JSONException
	 */
	private static JSONObject convertMap2Json(Map<String, Object> map) throws JSONException {
		JSONObject json = new JSONObject();
		// Nested maps become nested JSON objects through recursion. Every other value, including
		// lists, is handed to JSONObject.put unchanged. A JSONException from put aborts the whole
		// conversion.
		for (String key : map.keySet()) {
			Object value = map.get(key);
			if (value instanceof Map<?, ?>) {
				JSONObject subJsonObject = convertMap2Json((Map<String, Object>) value);
				json.put(key, subJsonObject);
			} else {
				json.put(key, value);
			}

		}
		return json;
	}
}
