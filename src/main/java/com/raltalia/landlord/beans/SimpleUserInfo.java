package com.raltalia.landlord.beans;

/**
 * Name and head image of one side of a chat, built locally from the session or the logged-in
 * user.
 */
public class SimpleUserInfo {
    private long userId;
    private String userName;
    private String userHeadImageUrl;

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

    public String getUeadHeadImageUrl() {
        return userHeadImageUrl;
    }

    public void setUeadHeadImageUrl(String userHeadImageUrl) {
        this.userHeadImageUrl = userHeadImageUrl;
    }

    @Override
    public String toString() {
        return "SimpleUserInfo{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userHeadImageUrl='" + userHeadImageUrl + '\'' +
                '}';
    }
}
