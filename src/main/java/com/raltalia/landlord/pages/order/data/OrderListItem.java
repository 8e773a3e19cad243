/*
 * Wraps one order detail for list display, passing most reads straight through to it. It keeps its
 * own reviewed flag, copied from the detail when built, which setReviewed can turn on without
 * touching the detail. getReview reads the detail's flag, while getReviewed reads this local one.
 */
package com.raltalia.landlord.pages.order.data;

import com.raltalia.landlord.beans.OrderDetail;

/**
 * 表示订单列表项的数据。
 */
public class OrderListItem {
	private OrderDetail orderInfo;
	private boolean isReviewed;

	/**
	 * The detail must not be null, since it is read at once for the reviewed flag.
	 */
	public OrderListItem(OrderDetail orderInfo) {
		this.orderInfo = orderInfo;
		isReviewed = orderInfo.isReviewed();
	}

	public String getRoomHeadImageUrl() {
		return orderInfo.getRoomImageURL();
	}

	public long getOrderId() {
		return orderInfo.getId();
	}

	public String getCheckInDay() {
		return orderInfo.getCheckinDay();
	}

	public String getCheckOutDay() {
		return orderInfo.getCheckoutDay();
	}

	public double getTotalPrice() {
		return orderInfo.getTotalPrice();
	}

	public double getPayPrice() {
		return orderInfo.getPayPrice();
	}

	public String getSubmitterName() {
		// Fails when the detail has no submitter, as the submitter is read without a check.
		return orderInfo.getSubmiter().getUserName();
	}

	public String getRoomName() {
		return orderInfo.getRoomName();
	}

	public String getRoomAddress() {
		return orderInfo.getRoomAddress();
	}

	public String getOrderState() {
		return orderInfo.getOrderState();
	}

	public int getDayPrice() {
		return orderInfo.getDayPrice();
	}

	public double getOfflinePay() {
		return orderInfo.getPayPriceOffline();
	}

	public int getTotalStock() {
		return orderInfo.getBookCount();
	}

	public String getRoomrankName() {
		return orderInfo.getRoomrankName();
	}

	public int getBedroomnum() {
		return orderInfo.getBedroomnum();
	}

	public boolean getConfirm() {
		return orderInfo.isConfirm();
	}

	public boolean getReview() {
		return orderInfo.isReview();
	}

	public boolean getContact() {
		return orderInfo.isContact();
	}

	/**
	 * Only ever turns the flag on; nothing here turns it back off.
	 */
	public void setReviewed() {
		isReviewed = true;
	}

	public boolean getReviewed() {
		return isReviewed;
	}

	public String getCreateTime() {
		return orderInfo.getCreateTime();
	}

	public String getTenantName() {
		return orderInfo.getTenantName();
	}

	public long getDayRent() {
		return orderInfo.getDayRent();
	}

	/**
	 * Hands back the same detail object, not a copy.
	 */
	public OrderDetail getOrderDetail() {
		return orderInfo;
	}

	public int getTotalPerson() {
		return orderInfo.getTotalPerson();
	}
}
