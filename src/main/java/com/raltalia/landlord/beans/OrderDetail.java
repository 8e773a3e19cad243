/*
 * Read-only bean for one order: Gson fills the fields directly from JSON, and they are exposed
 * only through getters. Because the class is Serializable, the nested Submiter must be
 * serializable too for an order to be written out.
 */
package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * One book order as the order list (bookOrderArray) and the order detail (orderDetail) send it.
 * Gson maps every JSON key to the field of the same name. Dates are "yyyy-MM-dd".
 */
public class OrderDetail implements Serializable {
    /**
     * A key missing from the JSON leaves the field at its default: 0 for numbers, false for flags,
     * null for strings and for submiter.
     */
    private long id;
    private long roomId;
    private Submiter submiter;
    private String orderState;  //订单状态描述
    private long dayRent;  //抢单成交的日租金,0表示没有
    private String roomImageURL;
    private String roomName;
    private String roomrankName;
    private int bedroomnum;
    /**
     * An int field, so a fractional value such as 99.5 in the JSON makes Gson fail the parse,
     * while the price fields below are doubles and accept fractions.
     */
    private int dayPrice;
    private String roomAddress;
    private int bookCount;  //预订间数
    private int totalPerson;  //入住人数
    /**
     * Strings in "yyyy-MM-dd" form sort lexically in date order, so comparing checkinDay and
     * checkoutDay as strings orders them correctly.
     */
    private String checkinDay;
    private String checkoutDay;
    private String prepayProportion;  //预付比例
    private double totalPrice;
    private double payPriceOffline;  //线下支付
    private double payPrice;  //在线支付
    private String tenantName;
    private String createTime;
    private String remarks;
    /**
     * A missing flag reads as false, so an action whose flag is absent from the response counts as
     * not offered.
     */
    private boolean contact;  //可以电话联系
    private boolean review;  //可以求评价
    private boolean reviewed;  //已经求过评价
    private boolean confirm;  //待确认,可接单或拒单

    public long getId() {
        return id;
    }

    public long getRoomId() {
        return roomId;
    }

    public Submiter getSubmiter() {
        return submiter;
    }

    public String getOrderState() {
        return orderState;
    }

    public long getDayRent() {
        return dayRent;
    }

    public String getRoomImageURL() {
        return roomImageURL;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomrankName() {
        return roomrankName;
    }

    public int getBedroomnum() {
        return bedroomnum;
    }

    public int getDayPrice() {
        return dayPrice;
    }

    public String getRoomAddress() {
        return roomAddress;
    }

    public int getBookCount() {
        return bookCount;
    }

    public int getTotalPerson() {
        return totalPerson;
    }

    public String getCheckinDay() {
        return checkinDay;
    }

    public String getCheckoutDay() {
        return checkoutDay;
    }

    public String getPrepayProportion() {
        return prepayProportion;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getPayPriceOffline() {
        return payPriceOffline;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public boolean isContact() {
        return contact;
    }

    public boolean isReview() {
        return review;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    public boolean isConfirm() {
        return confirm;
    }
}
