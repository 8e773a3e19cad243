package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * One demand of the demand list (key "orders"). id is the demand, orderId the book order made when
 * a landlord took it. Dates are "yyyy-MM-dd".
 */
public class ReceiveOrderDetail implements Serializable {
    private long id;
    private long orderId;
    private String orderState;
    private int receiveOrderType;  //1 待抢单 2 已抢单,可联系房客
    private String releaseTime;
    private long dayRent;  //房客期望价格,0表示不限
    private long landlordDayRent;  //房东报价
    private String roomAddress;
    private String checkin;
    private String checkout;
    private int dayCount;
    private int bedroomNum;
    private int guest;
    private int stock;
    private long roomId;
    private Submiter submiter;

    public long getId() {
        return id;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public int getReceiveOrderType() {
        return receiveOrderType;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public long getDayRent() {
        return dayRent;
    }

    public long getLandlordDayRent() {
        return landlordDayRent;
    }

    public String getRoomAddress() {
        return roomAddress;
    }

    public String getCheckin() {
        return checkin;
    }

    public String getCheckout() {
        return checkout;
    }

    public int getDayCount() {
        return dayCount;
    }

    public int getBedroomNum() {
        return bedroomNum;
    }

    public int getGuest() {
        return guest;
    }

    public int getStock() {
        return stock;
    }

    public long getRoomId() {
        return roomId;
    }

    public Submiter getSubmiter() {
        return submiter;
    }
}
