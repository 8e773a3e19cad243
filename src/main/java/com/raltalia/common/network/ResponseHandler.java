/*
 * A callback base class for HTTP results: subclasses override onStart, onSuccess and onFailure,
 * and the network code drives it through processResponse and the send methods. When built on a
 * thread with a Looper, results are posted as Messages to a Handler on that thread. Otherwise they
 * are dispatched directly on the sending thread. Once canceled, an instance drops every later
 * message, and a static list of interceptors sees each failure before onFailure.
 */
package com.raltalia.common.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raltalia.common.network.exception.ConnectionException;
import com.raltalia.common.network.exception.RequestException;
import com.raltalia.common.network.util.ResponseExceptionInterceptor;
import com.raltalia.common.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class ResponseHandler {
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	/**
	 * Shared by all instances; interceptors run in the order they were added.
	 */
	private static ArrayList<ResponseExceptionInterceptor> failureInterceptors = new ArrayList<ResponseExceptionInterceptor>();
	private static Logger logger = new Logger("HttpRequest");
	private Handler handler;
	protected boolean canceled = false;

	public static void addFailureInterceptor(ResponseExceptionInterceptor interceptor) {
		failureInterceptors.add(interceptor);
	}

	public ResponseHandler() {
		// The anonymous Handler binds to the constructing thread's Looper, so callbacks run on
		// that thread rather than the request thread.
		if (Looper.myLooper() != null) {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					ResponseHandler.this.handleMessage(msg);
				}

			};
		}
	}

	public void cancelHandle() {
		this.canceled = true;
	}

	public void onStart() {
	}

	/**
	 * Fired when http request success
	 * @param content response from server
	 */
	public void onSuccess(Object content) {
	}

	/**
	 * Fired when http failure happen
	 * @param error the exception,search 'extend Exception' in this packet. 
	 */
	public void onFailure(Exception error) {
	}

	protected void sendSuccessMessage(String responseBody) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, responseBody));
	}

	protected void sendFailureMessage(Throwable e) {
		logger.i("fail,%s", e.toString());
		sendMessage(obtainMessage(FAILURE_MESSAGE, e));
	}

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void handleSuccessMessage(Object responseBody) {
		onSuccess(responseBody);
	}

	protected void handleFailureMessage(Exception e) {
		// Each interceptor can veto the failure: the first one that declines ends the loop and
		// onFailure is never called. The casts require the failure to be a RequestException.
		for (ResponseExceptionInterceptor interceptor : failureInterceptors) {
			if (!interceptor.shouldHandleException((RequestException) e)) {
				return;
			}
			interceptor.handleException((RequestException) e);
		}
		onFailure(e);
	}

	protected void handleMessage(Message msg) {
		// Checked at dispatch time, so messages queued before cancelHandle are dropped as well.
		if (!canceled) {
			switch (msg.what) {
			case START_MESSAGE:
				onStart();
				break;
			case SUCCESS_MESSAGE:
				handleSuccessMessage(msg.obj);
				break;
			case FAILURE_MESSAGE:
				handleFailureMessage((Exception) msg.obj);
				break;
			}
		}
	}

	protected void sendMessage(Message msg) {
		// With no Looper, the message is handled synchronously on the sending thread, for example
		// the one running RequestSubmitor.
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (handler != null) {
			msg = handler.obtainMessage(responseMessage, response);
		} else {
			msg = new Message();
			msg.what = responseMessage;
			msg.obj = response;			
		}
		return msg;
	}

	void processResponse(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			HttpEntity temp = response.getEntity();
			if (temp != null) {
				// The entity is buffered and read as a string, using UTF-8 only when the response
				// declares no charset. A response without an entity leaves the body null.
				responseBody = EntityUtils.toString(new BufferedHttpEntity(temp),"UTF-8");
			}
		} catch (IOException e) {
			sendFailureMessage(new ConnectionException(e));
			// A read error ends processing here, so the status code is never examined.
			return;
		}
		// Any status of 300 or more becomes a failure. For example, 404 with reason "Not Found"
		// gives the message "404,Not Found".
		if (status.getStatusCode() >= 300) {
			HttpResponseException e = new HttpResponseException(status.getStatusCode(), String.valueOf(status.getStatusCode())
					+ "," + status.getReasonPhrase());
			sendFailureMessage(new ConnectionException(e));

		} else {
			logger.i("status code:%d,body:%s", status.getStatusCode(), responseBody);
			// The body is passed as a string and may be null when the response had no entity.
			sendSuccessMessage(responseBody);
		}
	}
}
