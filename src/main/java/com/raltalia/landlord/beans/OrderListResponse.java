/*
 * Response model for an order list: a total, a tip flag, and the orders, which @SerializedName
 * reads from the JSON key bookOrderArray.
 */
package com.raltalia.landlord.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderListResponse {
    private int total;
    private boolean showTip;

    @SerializedName("bookOrderArray")
    @Expose
    private OrderDetail[] orders = new OrderDetail[]{};

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public OrderDetail[] getOrders() {
        return orders;
    }

    public void setOrders(OrderDetail[] orders) {
        this.orders = orders;
    }
}
