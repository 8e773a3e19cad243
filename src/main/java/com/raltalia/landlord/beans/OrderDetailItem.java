package com.raltalia.landlord.beans;

/**
 * The "data" object of order/getOrderDetail: {orderDetail: {...}}.
 */
public class OrderDetailItem {
    private OrderDetail orderDetail;

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }
}
