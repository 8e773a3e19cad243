/*
 * Runs HTTP requests on background threads through one pooled HttpClient that is built once in the
 * constructor with fixed timeouts, charset and connection limits. submitRequest takes the
 * request's response handler and its concrete uri request, then gives both to a RequestSubmitor
 * task on the executor, together with a fresh context, and stores the resulting Future on the
 * request. Every task shares the client and its connection pool.
 */
package com.raltalia.common.network;

import com.raltalia.common.network.exception.RequestException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Runs requests on a thread pool with one shared, thread-safe HttpClient.
 */
public class HttpEngine {
	private static final String ENCODING = "UTF-8";
	/**
	 * 60,000 ms, used both for opening a connection and as the socket read timeout.
	 */
	private static final int TIMEOUT = 60 * 1000;
	/**
	 * At most 10 connections to one route and 20 in total, so requests beyond that wait for a
	 * pooled connection rather than opening more.
	 */
	private static final int MAX_CONNECTIONS_PER_ROUTE = 10;
	private static final int MAX_CONNECTIONS = 20;
	/**
	 * A cached pool creates threads on demand without a bound, so the connection pool, not the
	 * executor, limits how many requests talk to the network at once.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private HttpClient httpClient;

	public HttpEngine() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpProtocolParams.setContentCharset(params, ENCODING);
		PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
		connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
		connectionManager.setMaxTotal(MAX_CONNECTIONS);
		httpClient = new DefaultHttpClient(connectionManager, params);
	}

	/**
	 * Each request gets its own HttpContext. A method without a uri request (DELETE) fails through
	 * the handler.
	 */
	public void submitRequest(HttpRequest request) {
		ResponseHandler handler = request.getResponseHandler();
		HttpUriRequest uriRequest = request.makeUriRequest();
		if (uriRequest == null) {
			if (handler != null) {
				// The failure is reported to the handler instead of being thrown; with no handler
				// nothing is reported and the request's future is left unset.
				handler.sendFailureMessage(new RequestException("不支持的请求方法:" + request.getMethod()));
			}
			return;
		}
		// The Future is kept on the request, so whoever holds the request can reach the running
		// task.
		request.future = executor.submit(new RequestSubmitor(httpClient, uriRequest, new BasicHttpContext(), handler));
	}
}
