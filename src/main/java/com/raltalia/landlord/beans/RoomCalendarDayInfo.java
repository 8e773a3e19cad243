package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * One day of a room's calendar ("items" of the calendar price data).
 */
public class RoomCalendarDayInfo implements Serializable {
    /**
     * "yyyy-MM-dd".
     */
    private String date;
    private long price;
    private int stock;
    /**
     * Whether the day is open for rent.
     */
    private boolean rent;
    /**
     * 2 a price of its own, 3 a weekend price, 6 the day price.
     */
    private int type;

    public String getDate() {
        return date;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public boolean isRent() {
        return rent;
    }

    public void setRent(boolean rent) {
        this.rent = rent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
