package com.raltalia.landlord.widget.timediscount;

import java.io.Serializable;

/**
 * 时段折扣
 * One time-period discount as the server sends it inside a room and as the price page sends it
 * back: {"startDate":"yyyy-MM-dd","endDate":"yyyy-MM-dd","checkinDay":n,"discount":d}. Zero
 * check-in days or a zero discount mean unset.
 */
public class TimeDiscountEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String startDate;  //开始日期 yyyy-MM-dd
	private String endDate;    //结束日期 yyyy-MM-dd
	private int checkinDay;    //入住天数
	private double discount;   //折扣, 5.0-9.9

	public TimeDiscountEntity() {
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getCheckinDay() {
		return checkinDay;
	}

	public void setCheckinDay(int checkinDay) {
		this.checkinDay = checkinDay;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	@Override
	public String toString() {
		return "TimeDiscountEntity{" + "startDate=" + startDate + ", endDate=" + endDate
				+ ", checkinDay=" + checkinDay + ", discount=" + discount + '}';
	}
}
