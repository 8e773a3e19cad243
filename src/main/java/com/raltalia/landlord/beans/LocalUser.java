package com.raltalia.landlord.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * The logged-in user, stored by ORMLite in table "user" of the global database. Built from the
 * first element of a login response's "data" array.
 */
@DatabaseTable(tableName = "user")
public class LocalUser {
    public static final String FIELD_ID = "id";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_TICKET = "ticket";
    public static final String FIELD_USER_TYPE = "user_type";
    public static final String FIELD_USER_NAME = "user_name";
    public static final String FIELD_NICK_NAME = "nick_name";
    public static final String FIELD_REAL_NAME = "real_name";
    public static final String FIELD_MOBILE = "mobile";
    public static final String FIELD_USER_HEAD_IMAGE_URL = "user_head_image_url";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    /**
     * Numeric, kept as a string: it names the user's database file user_<id>.sqlite.
     */
    @DatabaseField(columnName = FIELD_USER_ID)
    private String userId;

    @DatabaseField(columnName = FIELD_TICKET)
    private String ticket;

    /**
     * 2 is a landlord; only landlords may log in.
     */
    @DatabaseField(columnName = FIELD_USER_TYPE)
    private int userType;

    @DatabaseField(columnName = FIELD_USER_NAME)
    private String userName;

    @DatabaseField(columnName = FIELD_NICK_NAME)
    private String nickName;

    @DatabaseField(columnName = FIELD_REAL_NAME)
    private String realName;

    @DatabaseField(columnName = FIELD_MOBILE)
    private String mobile;

    @DatabaseField(columnName = FIELD_USER_HEAD_IMAGE_URL)
    private String userHeadImageUrl;

    /**
     * ORMLite needs a no-arg constructor to build rows read from the database.
     */
    public LocalUser() {
    }

    /**
     * A null object (no user in the response) gives an empty user of type 0, which the login
     * screens refuse.
     */
    public LocalUser(JSONObject json) {
        if (json == null) {
            return;
        }
        userId = json.optString("userId", null);
        ticket = json.optString("ticket", null);
        userType = json.optInt("userType");
        userName = json.optString("userName", null);
        nickName = json.optString("nickName", null);
        realName = json.optString("realName", null);
        mobile = json.optString("mobile", null);
        userHeadImageUrl = json.optString("userHeadImageUrl", null);
    }

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getTicket() {
        return ticket;
    }

    public int getUserType() {
        return userType;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserHeadImageUrl() {
        return userHeadImageUrl;
    }

    @Override
    public String toString() {
        return "LocalUser{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", userType=" + userType +
                ", userName='" + userName + '\'' +
                '}';
    }
}
