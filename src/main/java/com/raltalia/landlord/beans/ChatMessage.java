/*
 * Maps one chat message to the ORMLite table message, with each column name held in a FIELD_
 * constant. An object is built either empty, which ORMLite needs when it reads rows, or from a
 * JSON object. The JSON constructor fills the time, id, content and type, and marks the message as
 * received and delivered. The target user and room are left for the caller to set.
 * getMessageTypeDesc turns a type back into the string form that the JSON constructor reads.
 */
package com.raltalia.landlord.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "message")
public class ChatMessage {
    public static final String FIELD_ID = "id";
    public static final String FIELD_TARGET_USER_ID = "target_user_id";
    public static final String FIELD_FROM_SELF = "from_self";
    public static final String FIELD_MESSAGE_CONTENT = "content";
    public static final String FIELD_MESSAGE_TYPE = "type";
    public static final String FIELD_TIME_STAMP = "time_stamp";
    public static final String FIELD_MESSAGE_ID = "message_id";
    public static final String FIELD_ROOM_ID = "room_id";
    public static final String FIELD_MESSAGE_STATUS = "status";
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_TARGET_USER_ID)
    private String targetUserId;

    @DatabaseField(columnName = FIELD_FROM_SELF)
    private boolean fromSelf;

    @DatabaseField(columnName = FIELD_MESSAGE_CONTENT)
    private String messageContent;

    /**
     * ENUM_INTEGER stores the enum ordinal (TEXT=0, ROOM_RECOMMEND=1), so reordering or inserting
     * constants in MessageType changes the meaning of rows already stored.
     */
    @DatabaseField(columnName = FIELD_MESSAGE_TYPE, dataType = DataType.ENUM_INTEGER)
    private MessageType messageType;

    @DatabaseField(columnName = FIELD_TIME_STAMP)
    private long timeStamp;

    @DatabaseField(columnName = FIELD_MESSAGE_ID)
    private long messageId;

    /**
     * Also stored by ordinal (SUCCESS=0, UPLOADING=1, FAILED=2), so the order of MessageStatus
     * constants must stay fixed for existing rows.
     */
    @DatabaseField(columnName = FIELD_MESSAGE_STATUS, dataType = DataType.ENUM_INTEGER)
    private MessageStatus messageStatus;

    /**
     * The Java field relativeRoomId is stored in the column room_id, named by FIELD_ROOM_ID.
     */
    @DatabaseField(columnName=FIELD_ROOM_ID)
    private long relativeRoomId;

    public ChatMessage() {
    }

    /**
     * Expects a nested "content" object; if it is missing, optJSONObject returns null and the next
     * line throws NullPointerException. Missing "updateTime" or "id" keys just become 0 through
     * optLong.
     */
    public ChatMessage(JSONObject message) {
        // server time is in seconds
        timeStamp = message.optLong("updateTime") * 1000;
        messageId = message.optLong("id");
        messageContent = message.optJSONObject("content").optString("data");
        // Only a type of "text", in any case (for example "TEXT"), gives TEXT. Any other string,
        // including the empty string that optString returns for a missing key, gives
        // ROOM_RECOMMEND.
        if (message.optJSONObject("content").optString("type").equalsIgnoreCase("text")) {
            messageType = MessageType.TEXT;
        } else {
            messageType = MessageType.ROOM_RECOMMEND;
        }
        // Messages built here count as received and delivered; targetUserId stays null and
        // relativeRoomId stays 0 until their setters are called.
        messageStatus = MessageStatus.SUCCESS;
        fromSelf = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targeteUserId) {
        this.targetUserId = targeteUserId;
    }

    public boolean isFromSelf() {
        return fromSelf;
    }

    public void setFromSelf(boolean fromSelf) {
        this.fromSelf = fromSelf;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getRelativeRoomId() {
        return relativeRoomId;
    }

    public void setRelativeRoomId(long relativeRoomId) {
        this.relativeRoomId = relativeRoomId;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    /**
     * Reverses the constructor's mapping: TEXT gives "text", and ROOM_RECOMMEND or null gives
     * "room_recommend", which the constructor reads back as ROOM_RECOMMEND.
     */
    public static String getMessageTypeDesc(MessageType messageType) {
        if (messageType == MessageType.TEXT) {
            return "text";
        } else {
            return "room_recommend";
        }
    }

    public static enum MessageType {
        TEXT, ROOM_RECOMMEND
    }

    public static enum MessageStatus {
        SUCCESS, UPLOADING, FAILED
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "id=" + id +
                ", targetUserId='" + targetUserId + '\'' +
                ", fromSelf=" + fromSelf +
                ", messageContent='" + messageContent + '\'' +
                ", messageType=" + messageType +
                ", timeStamp=" + timeStamp +
                ", messageId=" + messageId +
                ", relativeRoomId=" + relativeRoomId +
                ", messageStatus=" + messageStatus +
                '}';
    }
}
