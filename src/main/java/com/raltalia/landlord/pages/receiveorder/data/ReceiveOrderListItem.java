/*
 * Read-only wrapper around a ReceiveOrderDetail that the list adapter uses as its row item. Most
 * getters pass straight through to the wrapped order. The check-in and check-out getters are the
 * exceptions: they return month-and-day strings built by DateUtil.
 */
package com.raltalia.landlord.pages.receiveorder.data;

import com.raltalia.landlord.beans.ReceiveOrderDetail;
import com.raltalia.landlord.beans.Submiter;
import com.raltalia.landlord.utils.DateUtil;

public class ReceiveOrderListItem {
    private ReceiveOrderDetail orderInfo;

    /**
     * Every getter reads through this reference, so a null orderInfo would make them throw
     * NullPointerException.
     */
    public ReceiveOrderListItem(ReceiveOrderDetail orderInfo) {
        super();
        this.orderInfo = orderInfo;
    }

    public long getOrderId() {
        return orderInfo.getOrderId();
    }

    public String getOrderState() {
        return orderInfo.getOrderState();
    }

    public int getOrderType() {
        return orderInfo.getReceiveOrderType();
    }

    public String getOrderTime() {
        return orderInfo.getReleaseTime();
    }

    /**
     * 平台费用
     */
    public long getDayRent() {
        return orderInfo.getDayRent();
    }

    /**
     * 店主费用
     */
    public long getLandlordDayRent() {
        return orderInfo.getLandlordDayRent();
    }

    public String getRoomAddress() {
        return orderInfo.getRoomAddress();
    }

    public String getCheckIn() {
        // Formats the raw check-in value as a month-and-day string, and getCheckOut does the same
        // for check-out.
        return DateUtil.getDateMonthAndDayStr(orderInfo.getCheckin());
    }

    public String getCheckOut() {
        return DateUtil.getDateMonthAndDayStr(orderInfo.getCheckout());
    }

    public int getDayCount() {
        return orderInfo.getDayCount();
    }

    public int getBedroomnum(){
        return orderInfo.getBedroomNum();
    }

    public int getGuest(){
        return orderInfo.getGuest();
    }

    public int getStock() {
        return orderInfo.getStock();
    }

    public long getRoomId() {
        return orderInfo.getRoomId();
    }

    public Submiter getSubmiter() {
        return orderInfo.getSubmiter();
    }

    /**
     * Returns the same wrapped object, which the adapter puts into its parallel orderInfos list.
     */
    public ReceiveOrderDetail getOrderDetail() {
        return orderInfo;
    }
}
