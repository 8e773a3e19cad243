/*
 * Maps one row of the ORMLite table account_misc_info to per-account bookkeeping values: the time
 * of the last received message, two room-list update times, and an order count. The public FIELD_
 * constants hold the column names, so queries can name columns without repeating string literals.
 * Each column has a plain getter and setter with no checks, so callers decide what units and
 * values are stored.
 */
package com.raltalia.landlord.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "account_misc_info")
public class AccountMiscInfo {
    public static final String FIELD_ID = "id";
    public static final String FIELD_LAST_RECEIVE_MESSAGE_TIMESTAMP = "last_receive_message_timestamp";
    public static final String FIELD_LAST_UPDATE_ROOMLIST_TIMESTAMP = "last_update_roomlist_timestamp";
    /**
     * This is a separate column from the room-list timestamp above, and nothing here keeps the two
     * in step, so callers must set each one.
     */
    public static final String FIELD_LAST_UPDATE_ROOMLIST_LOCALTIME = "last_update_roomlist_localtime";
    /**
     * The constant name and the Java field say order count, but the column is last_order_count, so
     * raw queries must use this constant rather than the field name.
     */
    public static final String FIELD_ORDER_COUNT = "last_order_count";
    /**
     * ORMLite assigns this key when the row is created, so it stays 0 on a new object until the
     * insert.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_LAST_RECEIVE_MESSAGE_TIMESTAMP)
    private long lastReceiveMessageTimestamp;

    @DatabaseField(columnName = FIELD_LAST_UPDATE_ROOMLIST_TIMESTAMP)
    private long lastUpdateRoomListTimestamp;

    @DatabaseField(columnName = FIELD_LAST_UPDATE_ROOMLIST_LOCALTIME)
    private long lastUpdateRoomListLocalTime;

    @DatabaseField(columnName = FIELD_ORDER_COUNT)
    private int orderCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLastReceiveMessageTimestamp() {
        return lastReceiveMessageTimestamp;
    }

    public void setLastReceiveMessageTimestamp(long lastReceiveMessageTimestamp) {
        this.lastReceiveMessageTimestamp = lastReceiveMessageTimestamp;
    }

    public long getLastUpdateRoomListTimestamp() {
        return lastUpdateRoomListTimestamp;
    }

    public void setLastUpdateRoomListTimestamp(long lastUpdateRoomListTimestamp) {
        this.lastUpdateRoomListTimestamp = lastUpdateRoomListTimestamp;
    }

    public long getLastUpdateRoomListLocalTime() {
        return lastUpdateRoomListLocalTime;
    }

    public void setLastUpdateRoomListLocalTime(long lastUpdateRoomListLocalTime) {
        this.lastUpdateRoomListLocalTime = lastUpdateRoomListLocalTime;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }
}
