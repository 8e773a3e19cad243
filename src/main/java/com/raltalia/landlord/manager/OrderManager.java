/*
 * Holds the landlord's pending orders and their total in memory, refreshes them from the server,
 * and sends accept, reject and review requests. Every request method first calls cancelRequests,
 * so at most one of the three tracked requests is in flight, and starting any action aborts the
 * others. Each response handler clears its own request field before doing anything else. A
 * successful refresh replaces the held list, updates totalOrders, calls every listener and may
 * post a new-order notification. Accept and reject successes remove the order from the held list
 * by id. The run-loop thread posts a refresh to the main thread through the application singleton.
 */
package com.raltalia.landlord.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.exception.ApiErrorException;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.OrderDetailTo;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * 订单管理：刷新待处理订单数，处理接单、拒单和评价请求
 */
public class OrderManager {
    private static Logger logger = new Logger(OrderManager.class);

    /**
     * Listeners are the keys of a WeakHashMap, so one stays registered only while something else
     * holds a strong reference to it. Registering the same listener twice leaves a single entry,
     * and the Void values are always null.
     */
    private WeakHashMap<OnOrderListUpdateListener, Void> orderListUpdateListeners = new WeakHashMap<OnOrderListUpdateListener, Void>();
    /**
     * Non-null from start until stop clears it; start creates a thread only while this is null.
     */
    private RunLoopThread runLoopThread;

    /**
     * Each request field is non-null only while that request is in flight. It is set when the
     * request is built and cleared by its own handler or by a cancel method, and
     * shouldRefreshOrders reads all three.
     */
    private HttpRequest refreshOrdersRequest;
    private HttpRequest operateOrderRequest;
    private HttpRequest reviewOrderRequest;
    
    /**
     * handleRefreshData clears and refills this same list object, and accept or reject successes
     * remove from it, so the list that getOrders hands out changes under its caller.
     */
    private ArrayList<OrderDetailTo> orders = new ArrayList<OrderDetailTo>();
    private HashSet<String> orderIdSet = new HashSet<String>();
    /**
     * Set by resetTotalOrder, minTotalOrder and handleRefreshData; handleRefreshData compares the
     * server total against it to size the change.
     */
    private int totalOrders;  // 待处理订单总数


    /**
     * Refresh callbacks. handleRefreshData and resetTotalOrder call the int overload with the
     * total, refreshPayedOrder calls the boolean overload, and a failed refresh calls
     * onOrderListUpdateFailed. shouldPostNewOrderNotification is asked of each listener before a
     * notification is posted.
     */
    public interface OnOrderListUpdateListener {
        public boolean shouldPostNewOrderNotification();

        public void onOrderListUpdateCompleted(int newOrderCount);
        
        public void onOrderListUpdateCompleted(List<OrderDetailTo> orders);
        
        public void onOrderListUpdateCompleted(boolean isShowTip);

        public void onOrderListUpdateFailed(Exception cause);
    }

    /**
     * Reports the result of one accept, reject or review request; on success it receives the same
     * orderId string that the caller passed in.
     */
    public interface OnHandleOrderCompleteListener {
        public void onHandleSuccess(String orderId);
        
        public void onHandleFailed(Exception cause);
    }

    /**
     * The context is not stored; the HTTP engine and the notification manager come from the
     * application singleton.
     */
    public OrderManager(Context context) {
    }

    public List<OrderDetailTo> getOrders() {
        return orders;
    }
    
    /**
     * Sets the total directly and tells every listener, without touching the held list; the next
     * refresh measures its change against this value.
     */
    public void resetTotalOrder(int total){
    	this.totalOrders=total;
    	for (OnOrderListUpdateListener listener : orderListUpdateListeners.keySet()) {
    		listener.onOrderListUpdateCompleted(total);
    	}
    }
    
    /**
     * Decrements by one but never below zero, so 1 becomes 0 and 0 stays 0. Unlike
     * resetTotalOrder, it notifies no listener.
     */
    public void minTotalOrder(){
    	if(this.totalOrders>0){
    		this.totalOrders--;
    	}
    }

    /**
     * Counts only among the orders held from the last successful refresh, so it returns 0 before
     * the first one.
     */
    public int getOrderCountOfUser(long userId) {
        int orderCountOfUser = 0;

        for (OrderDetailTo order : orders) {
            if (order.getSubmitterId() == userId) {
                orderCountOfUser++;
            }
        }

        return orderCountOfUser;
    }

    public void addOrderListUpdateListener(OnOrderListUpdateListener listener) {
        orderListUpdateListeners.put(listener, null);
    }

    public void removeOrderListUpdateListener(OnOrderListUpdateListener listener) {
        orderListUpdateListeners.remove(listener);
    }

    /**
     * Repeated calls start a single thread; once stop has cleared the field, the next call starts
     * a new one.
     */
    public void start() {
        if (runLoopThread == null) {
            runLoopThread = new RunLoopThread();
            runLoopThread.start();
        }
    }

    /**
     * Only clears the recorded thread reference, so that a later start creates a fresh thread.
     */
    public void stop() {
        if (runLoopThread != null) {
            runLoopThread = null;
        }
    }

    /**
     * 如果当前没有正在请求，那么请求订单数据
     */
    public void refreshOrders() {
        logger.i("refreshOrders");
        // Skips the refresh while any tracked request is in flight, because forceRefreshOrders
        // would cancel a pending accept, reject or review.
        if (shouldRefreshOrders()) {
            forceRefreshOrders();
        }
    }

    /**
     * 请求订单数据
     */
    public void forceRefreshOrders() {

        logger.i("forceRefreshOrders");

        // Cancels all three tracked requests, including a pending accept, reject or review, before
        // it builds the refresh.
        cancelRequests();

        refreshOrdersRequest = LandlordRequestFactory.createFetchOrderListRequest(1,1,20);
        refreshOrdersRequest.setResponseHandler(new ApiResponseHandler() {
            @Override
            public void onSuccess(Object content) {
                logger.i("refresh success:%s", content);

                // Cleared first, so the request no longer counts as in flight while the data is
                // handled and the listeners run.
                refreshOrdersRequest = null;

                // The content is cast to JSONObject; content of any other type throws
                // ClassCastException here.
                handleRefreshData((JSONObject)content);
            }

            @Override
            public void onFailure(Exception error) {
                logger.i("refresh error:%s", error.toString());

                refreshOrdersRequest = null;

                // On failure the held list and the total stay as they were; only the listeners
                // learn of the error.
                for (OnOrderListUpdateListener listener : orderListUpdateListeners.keySet()) {
                    listener.onOrderListUpdateFailed(error);
                }
            }
        });

        refreshOrdersRequest.start(LandlordApplication.getInstance().getHttpEngine());
    }
    
    /**
     * 房东接单
     */
    public void acceptOrder(final String orderId, final OnHandleOrderCompleteListener listener){
        
        // Aborts any refresh or other pending action, so this accept becomes the only tracked
        // request.
        cancelRequests();

        operateOrderRequest = LandlordRequestFactory.createAcceptOrderRequest(orderId);
        
        operateOrderRequest.setResponseHandler(new ApiResponseHandler() {

                    @Override
                    public void onSuccess(final Object content) {
                        operateOrderRequest = null;
                        
                        // orderId must be the decimal text of a long: "1024" becomes 1024L, and
                        // other text throws NumberFormatException here. If no held order has that
                        // id, the list is unchanged.
                        removeOrderById(Long.parseLong(orderId));

                        if (listener != null) {
                            listener.onHandleSuccess(orderId);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        operateOrderRequest = null;
                        
                        // 错误码2002、2003也按成功处理
                        if (error instanceof ApiErrorException) {
                            ApiErrorException apiErrorException = (ApiErrorException)error;
                            
                            // On this path removeOrderById is not called, so the held list keeps
                            // the order even though the caller gets onHandleSuccess.
                            if (apiErrorException.getErrorCode() == 2002
                                    || apiErrorException.getErrorCode() == 2003) {
                                if (listener != null) {
                                    listener.onHandleSuccess(orderId);
                                }
                                return;
                            }
                        }
                        
                        // Any other failure, whether an API error or not, goes to onHandleFailed
                        // with the original exception.
                        if (listener != null) {
                            listener.onHandleFailed(error);
                        }

                    }

                });

        operateOrderRequest.start(LandlordApplication.getInstance().getHttpEngine());
    }

    /**
     * 房东拒单
     */
    public void rejectOrder(final String orderId, final OnHandleOrderCompleteListener listener) {
        
        // As with accept, any pending refresh, accept or review is aborted first.
        cancelRequests();

        operateOrderRequest = LandlordRequestFactory.createRejectOrderRequest(orderId);

        operateOrderRequest.setResponseHandler(new ApiResponseHandler() {

            @Override
            public void onSuccess(Object content) {
                operateOrderRequest = null;
                
                // Same parsing rule as acceptOrder: the id must be decimal long text, and a
                // missing id leaves the list unchanged.
                removeOrderById(Long.parseLong(orderId));

                if (listener != null) {
                    listener.onHandleSuccess(orderId);
                }
            }

            @Override
            public void onFailure(Exception error) {
                operateOrderRequest = null;
                
                // As in acceptOrder, error codes 2002 and 2003 are reported as success, and the
                // order stays in the held list.
                if (error instanceof ApiErrorException) {
                    ApiErrorException apiErrorException = (ApiErrorException)error;
                    
                    if (apiErrorException.getErrorCode() == 2002
                            || apiErrorException.getErrorCode() == 2003) {
                        if (listener != null) {
                            listener.onHandleSuccess(orderId);
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.onHandleFailed(error);
                }
            }

        });

        operateOrderRequest.start(LandlordApplication.getInstance().getHttpEngine());
    }

    /**
     * 房东订单已入住，进入等待评分状态
     */
    public void reviewOrder(final String orderId, final OnHandleOrderCompleteListener listener) {
        
        cancelRequests();

        reviewOrderRequest = LandlordRequestFactory.createGotoReviewRequest(orderId);

        reviewOrderRequest.setResponseHandler(new ApiResponseHandler() {

            @Override
            public void onSuccess(Object content) {
                // A successful review leaves the held list and the total unchanged; only the
                // caller's listener is told.
                reviewOrderRequest = null;

                if (listener != null) {
                    listener.onHandleSuccess(orderId);
                }
            }

            @Override
            public void onFailure(Exception error) {
                reviewOrderRequest = null;
                
                // Error codes 2002 and 2003 count as success here too; every other error goes to
                // onHandleFailed.
                if (error instanceof ApiErrorException) {
                    ApiErrorException apiErrorException = (ApiErrorException)error;
                    
                    if (apiErrorException.getErrorCode() == 2002
                            || apiErrorException.getErrorCode() == 2003) {
                        if (listener != null) {
                            listener.onHandleSuccess(orderId);
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.onHandleFailed(error);
                }
            }
        });

        reviewOrderRequest.start(LandlordApplication.getInstance().getHttpEngine());
    }

    /**
     * Cancels only the accept or reject request; a refresh or review in flight keeps running.
     */
    public void cancelHandleOrder() {
        if (operateOrderRequest != null) {
            operateOrderRequest.cancel();
            operateOrderRequest.setResponseHandler(null);
            operateOrderRequest = null;
        }
    }
    
    /**
     * Cancels only the review request; accept, reject and refresh requests are not touched.
     */
    public void cancelHandleReviewOrder(){
        if (reviewOrderRequest != null) {
            reviewOrderRequest.cancel();
            reviewOrderRequest.setResponseHandler(null);
            reviewOrderRequest = null;
        }
    }

    /**
     * 取消所有正在进行的请求
     */
    private void cancelRequests() {
        // Each request is cancelled, its handler detached and its field cleared, so afterwards
        // shouldRefreshOrders sees no request in flight.
        if (refreshOrdersRequest != null) {
            refreshOrdersRequest.cancel();
            refreshOrdersRequest.setResponseHandler(null);
            refreshOrdersRequest = null;
        }
        
        if(operateOrderRequest!=null){
            operateOrderRequest.cancel();
            operateOrderRequest.setResponseHandler(null);
            operateOrderRequest = null;
        }
        
        if(reviewOrderRequest!=null){
            reviewOrderRequest.cancel();
            reviewOrderRequest.setResponseHandler(null);
            reviewOrderRequest=null;
        }
    }

    private void removeOrderById(long orderId) {
        // Removes only the first match and then stops. A duplicated id leaves later copies in
        // place, and no element is skipped after the removal shifts the indexes.
        for (int i = 0; i < orders.size(); ++i) {
            if (orders.get(i).getOrderId() == orderId) {
                orders.remove(i);
                break;
            }
        }
    }

    /**
     * count is the size of the change in either direction: going from 3 to 5 or from 5 to 3 both
     * give 2, and the stored total becomes the new value. Listeners get the total even when it is
     * unchanged. The orders of the first page replace the held list.
     */
    private void handleRefreshData(JSONObject response) {
    	// optInt yields 0 when total is absent or not a number.
    	int total=response.optJSONObject("data").optInt("total");
    	// String.valueOf turns a missing bookOrderArray into the text "null", which Gson parses to
    	// null; this is why newOrders is null-checked.
    	OrderDetailTo[] newOrders = new Gson().fromJson(
    			String.valueOf(response.optJSONObject("data").optJSONArray("bookOrderArray")), OrderDetailTo[].class);
    	// The list is cleared before the null check, so a response without an order array leaves
    	// it empty.
    	orders.clear();
    	if (newOrders != null) {
    		orders.addAll(Arrays.asList(newOrders));
    	}
    	
    	int count=0;
    	if(total!=this.totalOrders){
    		count=Math.abs(total-this.totalOrders);
    		this.totalOrders=total;
    	}
    	
        //通知界面更新消息数据
    	for (OnOrderListUpdateListener listener : orderListUpdateListeners.keySet()) {
    		listener.onOrderListUpdateCompleted(total);
    	}

        // Starts true and is ANDed with each listener's answer, so any one listener can veto the
        // notification. With no listeners registered it stays true.
        boolean shouldPostNotification = true;
        for (OnOrderListUpdateListener listener : orderListUpdateListeners.keySet()) {
            shouldPostNotification &= listener.shouldPostNewOrderNotification();
        }

        //订单总数有变化时发送通知
        if (shouldPostNotification && total > 0
                && count > 0) {
            // With a held total of 3, a server total of 5 gives count 2 and posts with 5. A server
            // total of 3 again gives count 0 and posts nothing. A drop from 5 to 3 also gives
            // count 2 and posts with 3.
            LandlordApplication.getInstance().getNotificationManager()
                    .postNewOrderCountNotification(total);
        }
    }
    
    /**
     * Passes the flag to every listener's boolean overload, with no request and no change to the
     * held list or the total.
     */
    public void refreshPayedOrder(boolean shouldPostNotification){
    	//通知界面更新消息数据
        for (OnOrderListUpdateListener listener : orderListUpdateListeners.keySet()) {
            listener.onOrderListUpdateCompleted(shouldPostNotification);
        }
    }

    /**
     * 查询有多少个新的订单，以便提醒用户
     */
    private int queryNewOrderCount(ArrayList<OrderDetailTo> orders) {
        // Counts orders whose id, as decimal text, is not in orderIdSet; an empty list gives 0.
        int newOrderCount = 0;

        for (OrderDetailTo order : orders) {
            if (!orderIdSet.contains(String.valueOf(order.getOrderId()))) {
                ++newOrderCount;
            }
        }

        return newOrderCount;
    }

    /**
     * 没有任何请求的情况下，才需要重新计划获取订单数据
     */
    private boolean shouldRefreshOrders() {
        return operateOrderRequest == null
                && reviewOrderRequest == null
                && refreshOrdersRequest == null;
    }

    /**
     * Goes through refreshOrders, so this pass is skipped while any tracked request is pending.
     */
    private void runLoop() {
        logger.i("run loop");
        refreshOrders();
    }

    /**
     * Its run method posts runLoop once to the main thread through runOnMainThread and then
     * returns, so the refresh itself runs on the main thread.
     */
    private class RunLoopThread extends Thread {

        private boolean running = true;

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    runLoop();
                }
            };

            LandlordApplication.getInstance().runOnMainThread(runnable);
        }
    }
}
