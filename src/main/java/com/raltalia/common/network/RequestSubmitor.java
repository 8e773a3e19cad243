/*
 * A Runnable that executes one prepared HttpUriRequest with a given HttpClient and context on
 * whatever thread runs it, and reports the outcome through a ResponseHandler. It first posts a
 * start message, then executes the request. A response goes to processResponse, while network
 * errors are wrapped in ConnectionException and sent as failure messages. Without a handler,
 * nothing is reported and a returned response is aborted.
 */
package com.raltalia.common.network;

import com.raltalia.common.network.exception.ConnectionException;
import com.raltalia.common.utils.Logger;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class RequestSubmitor implements Runnable {
	private static Logger logger = new Logger("HttpRequest");
	private HttpClient httpClient;
	private HttpContext context;
	private HttpUriRequest request;
	private ResponseHandler responseHandler;

	public RequestSubmitor(HttpClient client, HttpUriRequest uriRequest, HttpContext context,
			ResponseHandler handler) {
		this.httpClient = client;
		this.request = uriRequest;
		this.context = context;
		this.responseHandler = handler;
	}

	@Override
	public void run() {
		if (responseHandler != null) {
			// Sent before execution, so onStart reaches the handler ahead of any success or
			// failure message.
			responseHandler.sendStartMessage();
		}
		performRequest();
	}

	/**
	 * perform a request, handle the exception thrown and give the result of request.
	 */
	private void performRequest() {
		try {
			HttpResponse response = httpClient.execute(request, context);
			// Thread.interrupted() also clears the interrupt flag. A cancelled request is
			// executed, but its response is never processed; aborting it releases the connection.
			if (responseHandler != null && !Thread.interrupted()) {
				responseHandler.processResponse(response);
			} else {
				request.abort();
			}
		} catch (SocketException e) {
			if (responseHandler != null) {
				responseHandler.sendFailureMessage(new ConnectionException(new UnknownHostException()));
			}
		} catch (UnknownHostException e) {
			if (responseHandler != null) {
				responseHandler.sendFailureMessage(new ConnectionException(e));
			}
		} catch (SocketTimeoutException e) {
			if (responseHandler != null) {
				responseHandler.sendFailureMessage(new ConnectionException(e));
			}
		} catch (IOException e) {
			if (responseHandler != null) {
				responseHandler.sendFailureMessage(new ConnectionException(e));
			}
		} catch (NullPointerException e) {
			// NPEs thrown inside HttpClient are reported as connection failures
			if (responseHandler != null) {
				IOException ioException = new IOException("NPE in HttpClient:" + e.getMessage());
				responseHandler.sendFailureMessage(new ConnectionException(ioException));
			}
		}
	}
}
