package com.raltalia.landlord.beans;

/**
 * The "data" object of demand/list: {total, orders: [...]}. orders is null when the key is
 * missing.
 */
public class ReceiveOrderListResponse {
    private int total;
    private ReceiveOrderDetail[] orders;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ReceiveOrderDetail[] getOrders() {
        return orders;
    }

    public void setOrders(ReceiveOrderDetail[] orders) {
        this.orders = orders;
    }
}
