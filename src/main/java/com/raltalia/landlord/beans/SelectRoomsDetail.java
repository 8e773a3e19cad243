package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * One of the landlord's rooms that fit a demand (the array of demand/room/list).
 */
public class SelectRoomsDetail implements Serializable {
    private long id;
    private String name;
    private String imageURL;
    private String showAddress;
    private String roomrankName;
    private int bedroomNum;
    private long dayPrice;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getShowAddress() {
        return showAddress;
    }

    public String getRoomrankName() {
        return roomrankName;
    }

    public int getBedroomNum() {
        return bedroomNum;
    }

    public long getDayPrice() {
        return dayPrice;
    }
}
