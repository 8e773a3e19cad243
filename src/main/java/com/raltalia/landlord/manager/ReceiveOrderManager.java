/*
 * Sends the room-entry order requests and relays unread counts to listeners. acceptForRoomsOrder,
 * acceptOrder and getReceiveOrderList each call cancelRequests first, so at most one of the three
 * tracked requests is in flight, and starting one aborts the others. Each handler clears its own
 * field, then passes the raw response or error to the caller's listener. getReceiveOrderList reads
 * only the total from its response and forwards it through updateReceiveOrderUpdate.
 */
package com.raltalia.landlord.manager;

import android.content.Context;

import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveOrderManager {
	private static Logger logger = new Logger(ReceiveOrderManager.class);

	/**
	 * Weak keys: a listener stays registered only while something else holds it, and adding it
	 * twice leaves one entry.
	 */
	private WeakHashMap<OnReceiveOrderListUpdateListener, Void> orderListUpdateListeners = new WeakHashMap<OnReceiveOrderListUpdateListener, Void>();

	/**
	 * Each field is non-null only while its request is in flight; its handler or a cancel method
	 * clears it.
	 */
	private HttpRequest receiveOrderRequest;
	private HttpRequest operateOrderForRoomsRequest;
	private HttpRequest operateAcceptOrderRequest;

	public interface OnReceiveOrderListUpdateListener {

		public void onReceiveOrderListUpdateCompleted(int totalOrders);

		public void onNewReceiveOrderListUpdate();

	}

	/**
	 * Unlike the same-named listener in OrderManager, success here receives the raw response
	 * content rather than an order id.
	 */
	public interface OnHandleOrderCompleteListener {
		public void onHandleSuccess(Object response);

		public void onHandleFailed(Exception cause);
	}

	/**
	 * The context is not stored; requests run on the application singleton's HTTP engine.
	 */
	public ReceiveOrderManager(Context context) {
	}

	public void addOrderListUpdateListener(
			OnReceiveOrderListUpdateListener listener) {
		orderListUpdateListeners.put(listener, null);
	}

	public void removeOrderListUpdateListener(
			OnReceiveOrderListUpdateListener listener) {
		orderListUpdateListeners.remove(listener);
	}

	/**
	 * 获取未读的录入房源成功信息数
	 * 
	 */
	public void updateReceiveOrderUpdate(int totalOrders) {
		// 通知界面更新消息数据
		for (OnReceiveOrderListUpdateListener listener : orderListUpdateListeners
				.keySet()) {
			// getReceiveOrderList calls this with the server total. Every listener gets the same
			// number, even when it has not changed.
			listener.onReceiveOrderListUpdateCompleted(totalOrders);
		}
	}

	/**
	 * 有新的录入房源成功信息通知
	 * 
	 */
	public void onNewReceiveOrderUpdate() {
		// 通知界面更新消息数据
		for (OnReceiveOrderListUpdateListener listener : orderListUpdateListeners
				.keySet()) {
			// Carries no data; with no listeners registered nothing happens.
			listener.onNewReceiveOrderListUpdate();
		}
	}

	/**
	 * 房东启动帮我录房接单流程
	 */
	public void acceptForRoomsOrder(final String orderId,
			final OnHandleOrderCompleteListener listener) {

		// Also aborts a pending list fetch or acceptOrder request, so only this request stays
		// tracked.
		cancelRequests();

		operateOrderForRoomsRequest = LandlordRequestFactory
				.createReceiveOrderSuccessRequest(orderId);

		operateOrderForRoomsRequest
				.setResponseHandler(new ApiResponseHandler() {

					@Override
					public void onSuccess(final Object content) {
						operateOrderForRoomsRequest = null;
						if (listener != null) {
							// The content is passed through unparsed; the listener must interpret
							// it.
							listener.onHandleSuccess(content);
						}
					}

					@Override
					public void onFailure(Exception error) {
						operateOrderForRoomsRequest = null;
						if (listener != null) {
							listener.onHandleFailed(error);
						}
					}
				});

		operateOrderForRoomsRequest.start(LandlordApplication.getInstance()
				.getHttpEngine());
	}

	/**
	 * The four values go straight to the request factory without checks. The cancelRequests call
	 * aborts a pending room-entry start or list fetch.
	 */
	public void acceptOrder(long orderId, long roomId, double money, int rent_mode, final OnHandleOrderCompleteListener listener) {

		cancelRequests();

		operateAcceptOrderRequest = LandlordRequestFactory
				.createAcceptOrderSuccessRequest(orderId, roomId,money,rent_mode);

		operateAcceptOrderRequest.setResponseHandler(new ApiResponseHandler() {

			@Override
			public void onSuccess(final Object content) {
				operateAcceptOrderRequest = null;
				if (listener != null) {
					listener.onHandleSuccess(content);
				}
			}

			@Override
			public void onFailure(Exception error) {
				operateAcceptOrderRequest = null;
				if (listener != null) {
					listener.onHandleFailed(error);
				}
			}
		});

		operateAcceptOrderRequest.start(LandlordApplication.getInstance()
				.getHttpEngine());
	}

	public void getReceiveOrderList() {

		cancelRequests();

		receiveOrderRequest = LandlordRequestFactory
				.createReceiveOrderListRequest(1, 1, 20);

		receiveOrderRequest.setResponseHandler(new ApiResponseHandler() {
			@Override
			public void onSuccess(final Object content) {
				receiveOrderRequest = null;
				// The content is cast to JSONObject; content of any other type throws
				// ClassCastException here.
				final JSONObject object = (JSONObject) content;
				try {
					// getJSONObject throws when data is missing, and the empty catch then drops
					// the response, so no listener is called. optInt gives 0 when total is absent.
					final int total = object.getJSONObject("data").optInt(
							"total");
					updateReceiveOrderUpdate(total);
				} catch (final JSONException e) {
				}
			}

			@Override
			public void onFailure(final Exception error) {
				// A failed fetch only clears the field; listeners hear nothing.
				receiveOrderRequest = null;
			}
		});

		receiveOrderRequest.start(LandlordApplication.getInstance()
				.getHttpEngine());
	}

	/**
	 * Cancels only the room-entry start request; the accept and list requests keep running.
	 */
	public void cancelHandleOrder() {
		if (operateOrderForRoomsRequest != null) {
			operateOrderForRoomsRequest.cancel();
			operateOrderForRoomsRequest.setResponseHandler(null);
			operateOrderForRoomsRequest = null;
		}
	}

	/**
	 * Cancels only the acceptOrder request.
	 */
	public void cancelAcceptOrder() {
		if (operateAcceptOrderRequest != null) {
			operateAcceptOrderRequest.cancel();
			operateAcceptOrderRequest.setResponseHandler(null);
			operateAcceptOrderRequest = null;
		}
	}

	/**
	 * 取消所有正在进行的请求
	 */
	private void cancelRequests() {
		// Each request is cancelled, its handler detached and its field cleared.
		if (receiveOrderRequest != null) {
			receiveOrderRequest.cancel();
			receiveOrderRequest.setResponseHandler(null);
			receiveOrderRequest = null;
		}

		if (operateOrderForRoomsRequest != null) {
			operateOrderForRoomsRequest.cancel();
			operateOrderForRoomsRequest.setResponseHandler(null);
			operateOrderForRoomsRequest = null;
		}

		if (operateAcceptOrderRequest != null) {
			operateAcceptOrderRequest.cancel();
			operateAcceptOrderRequest.setResponseHandler(null);
			operateAcceptOrderRequest = null;
		}
	}
}
