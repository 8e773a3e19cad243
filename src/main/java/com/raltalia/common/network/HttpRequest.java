/*
 * Holds one HTTP call's URL, method, params and result handler, and turns them into an Apache
 * HttpClient request on demand. The constructor validates the URL and method, then logs the URL
 * with its query string. makeUriRequest puts params in the query string for GET and in the entity
 * body for POST. start hands the request to an HttpEngine. The package-visible future field is not
 * assigned in this class; when it is set, cancel also interrupts that task.
 */
package com.raltalia.common.network;

import com.raltalia.common.utils.Logger;

import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpRequest {

	private static Logger logger = new Logger("HttpRequest");
	private String url;
	private String method;
	private RequestParams params;
	private ResponseHandler responseHandler;
	Future<?> future;

	public HttpRequest(String url, String method, RequestParams params, ResponseHandler handler) {
		this.url = url;
		this.method = method;
		this.params = params;
		this.responseHandler = handler;
		// Fields are assigned before the checks. The checks reject a null URL and any method other
		// than GET, POST or DELETE, ignoring letter case.
		if (url == null) {
			throw new IllegalArgumentException("url地址不能为空");
		}
		if (method == null
				|| (!method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("POST") && !method
						.equalsIgnoreCase("DELETE"))) {
			throw new IllegalArgumentException("method 只支持get,post 不支持:" + method);
		}
		String requestUrl = getUrlWithQueryString(url, params);
		logger.i("RequestUrl=%s", requestUrl);
		logger.i("create request,url:%s method:%s params:%s", url, method, String.valueOf(params));
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public RequestParams getParams() {
		return params;
	}

	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public void setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * Create a uri request, null for methods other than GET and POST.
	 */
	public HttpUriRequest makeUriRequest() {
		HttpUriRequest request = null;
		if ("GET".equalsIgnoreCase(method)) {
			request = new HttpGet(getUrlWithQueryString(url, params));
		} else if ("POST".equalsIgnoreCase(method)) {
			request = new HttpPost(url);
			// Without params, the POST is sent with no body.
			if (params != null) {
				((HttpEntityEnclosingRequestBase) request).setEntity(paramsToEntity(params));
			}
		}
		return request;
	}

	public void start(HttpEngine engine) {
		engine.submitRequest(this);
	}

	public void cancel() {
		// The handler is muted first, so messages already queued are dropped when dispatched. Then
		// the task is interrupted; RequestSubmitor checks for that after execute returns.
		if (responseHandler != null) {
			responseHandler.cancelHandle();
		}
		if (future != null) {
			future.cancel(true);
			// Clearing the reference makes a repeated cancel skip the future.
			future = null;
		}
	}

	/**
	 * get request url with params.
	 */
	private String getUrlWithQueryString(String url, RequestParams params) {
		if (params != null) {
			String paramString = params.getParamString();
			// For example, url "/a?x=1" with param string "k=v" becomes "/a?x=1&k=v", while "/a"
			// becomes "/a?k=v".
			if (!url.contains("?")) {
				url += "?" + paramString;
			} else {
				url += "&" + paramString;
			}
		}
		return url;
	}

	/**
	 * Returns null when params is null, but makeUriRequest only calls this with non-null params.
	 */
	private HttpEntity paramsToEntity(RequestParams params) {
		HttpEntity entity = null;
		if (params != null) {
			entity = params.getEntity();
		}
		return entity;
	}
}
