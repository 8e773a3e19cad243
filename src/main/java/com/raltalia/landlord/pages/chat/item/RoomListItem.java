package com.raltalia.landlord.pages.chat.item;

import android.text.TextUtils;

import com.raltalia.landlord.beans.RoomDetail;

/**
 * Wraps one room of the recommend gallery in the chat and derives the texts shown in its card.
 */
public class RoomListItem {

	private RoomDetail roomDetail;

	public RoomListItem(RoomDetail roomDetail) {
		this.roomDetail = roomDetail;
	}

	public RoomDetail getRoomDetail() {
		return roomDetail;
	}

	public String getRoomImageUrl() {
		return roomDetail.getRoomImageUrl();
	}

	public String getRoomName() {
		return roomDetail.getRoomName();
	}

	/**
	 * The day price without a fraction when it is whole, e.g. 188.0 gives "188", 99.5 gives "99.5".
	 */
	public String getDayPrice() {
		float price = roomDetail.getDayPrice();
		if (price == (long) price) {
			return String.valueOf((long) price);
		}
		return String.valueOf(price);
	}

	public String getAddress() {
		return roomDetail.getAddress();
	}

	/**
	 * Lease type and room type joined by a space, e.g. "整租 一居"; either one alone when the other
	 * is empty.
	 */
	public String getRoomModelType() {
		String leaseType = roomDetail.getLeaseType();
		String roomType = roomDetail.getRoomType();
		if (TextUtils.isEmpty(leaseType)) {
			return roomType;
		}
		if (TextUtils.isEmpty(roomType)) {
			return leaseType;
		}
		return leaseType + " " + roomType;
	}
}
