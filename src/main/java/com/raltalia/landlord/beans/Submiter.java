package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * The guest who submitted an order or a demand, as nested under "submiter" in order and demand
 * JSON.
 */
public class Submiter implements Serializable {
    private long userId;
    private String userName;
    private String headImgUrl;
    private String mobile;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
