/*
 * Collects request parameters in insertion order and renders them three ways: a URL-encoded query
 * string, a URL-encoded form entity, and a readable log string. Both encoded forms are built from
 * getParamsList, so they list the same pairs in the same order.
 */
package com.raltalia.common.network;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters, sent as a URL-encoded query string (GET) or form body (POST), both UTF-8.
 */
public class RequestParams {
	private static final String ENCODING = "UTF-8";
	/**
	 * Insertion order is kept; putting an existing key replaces its value but keeps its original
	 * position.
	 */
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * The encoded query string, without a leading "?".
	 */
	public String getParamString() {
		return URLEncodedUtils.format(getParamsList(), ENCODING);
	}

	public HttpEntity getEntity() {
		try {
			return new UrlEncodedFormEntity(getParamsList(), ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this branch is not expected to be reached.
			return null;
		}
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/**
	 * Unencoded, for logs; the session ticket is masked.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(entry.getKey()).append("=");
			// For example, put("ticket", "abc") then put("page", "2") logs as ticket=***&page=2.
			result.append("ticket".equals(entry.getKey()) ? "***" : entry.getValue());
		}
		return result.toString();
	}
}
