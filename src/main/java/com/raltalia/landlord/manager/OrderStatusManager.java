/*
 * Relays order state changes to registered listeners. Each refresh method hands the given
 * OrderDetail to the matching callback of every listener registered at that moment. Listeners are
 * weak keys of a WeakHashMap, so one stays registered only while the registrant keeps its own
 * reference. Nothing here makes a request or keeps order state.
 */
package com.raltalia.landlord.manager;

import android.content.Context;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.beans.OrderDetail;

import java.util.WeakHashMap;

public class OrderStatusManager {
    private static Logger logger = new Logger(OrderStatusManager.class);

    private WeakHashMap<OnOrderStateUpdateListener, Void> orderStateUpdateListeners = new WeakHashMap<OnOrderStateUpdateListener, Void>();

    public interface OnOrderStateUpdateListener {

        public void onOrderAccept(OrderDetail orderDetail);
        
        public void onOrderReject(OrderDetail orderDetail);
        
        public void onCommentReview(OrderDetail orderDetail);

    }

    public interface OnHandleOrderCompleteListener {
        public void onHandleSuccess(String orderId);
        
        public void onHandleFailed(Exception cause);
    }

    /**
     * The context is not stored.
     */
    public OrderStatusManager(Context context) {
    }

    public void addOrderListUpdateListener(OnOrderStateUpdateListener listener) {
        orderStateUpdateListeners.put(listener, null);
    }

    public void removeOrderListUpdateListener(OnOrderStateUpdateListener listener) {
        orderStateUpdateListeners.remove(listener);
    }

    /**
     * With no listeners registered the call does nothing. The OrderDetail is passed on as given,
     * including null.
     */
    public void refreshOrderAccept(OrderDetail orderDetail) {
        // 通知界面更新消息数据
        for (OnOrderStateUpdateListener listener : orderStateUpdateListeners.keySet()) {
            listener.onOrderAccept(orderDetail);
        }
    }
    
    public void refreshOrderReject(OrderDetail orderDetail){
        // 通知界面更新消息数据
        for (OnOrderStateUpdateListener listener : orderStateUpdateListeners.keySet()) {
            listener.onOrderReject(orderDetail);
        }
    }
    
    public void refreshCommentReview(OrderDetail orderDetail){
     // 通知界面更新消息数据
        for (OnOrderStateUpdateListener listener : orderStateUpdateListeners.keySet()) {
            listener.onCommentReview(orderDetail);
        }
    }
    
}
