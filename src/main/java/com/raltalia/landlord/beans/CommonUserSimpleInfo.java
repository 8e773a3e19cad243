package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * The author of a room comment ("user" in the comment JSON).
 */
public class CommonUserSimpleInfo implements Serializable {
    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        return "CommonUserSimpleInfo{nickName='" + nickName + "'}";
    }
}
