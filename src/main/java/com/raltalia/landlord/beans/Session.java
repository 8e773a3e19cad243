/*
 * An ORMLite-mapped row of the "session" table that summarises one chat conversation. It holds the
 * other user's identity, a preview of the newest message, the unread count, a linked room and the
 * newest message's upload status. The FIELD_ constants repeat the column names so that query code
 * can refer to columns without string literals. A Session is built or refreshed from a
 * RawSessionData through update, which copies the user fields and takes the message preview from
 * the last message in the supplied list.
 */
package com.raltalia.landlord.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "session")
public class Session {

    /**
     * With generatedId, the database assigns this key when the row is created. Before the first
     * insert it stays 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "target_user_name")
    private String targetUserName;

    @DatabaseField(columnName = "target_user_id")
    private long targetUserId;

    @DatabaseField(columnName = "target_user_head_image_url")
    private String targetUserHeadImageUrl;

    @DatabaseField(columnName = "target_user_type")
    private int targetUserType;

    @DatabaseField(columnName = "message_content")
    private String messageContent;

    /**
     * ENUM_INTEGER stores the enum's ordinal. Reordering or inserting constants in
     * ChatMessage.MessageType would change how existing rows are read back.
     */
    @DatabaseField(columnName = "message_type", dataType = DataType.ENUM_INTEGER)
    private ChatMessage.MessageType messageType;

    @DatabaseField(columnName = "from_self")
    private boolean fromSelf;

    @DatabaseField(columnName = "timestamp")
    private long timeStamp;

    /**
     * The unread count is never set by update or by the RawSessionData constructor. Only
     * setUnreadMessageCount changes it.
     */
    @DatabaseField(columnName = "unread_message_count")
    private long unreadMessageCount;

    @DatabaseField(columnName = "room_id")
    private long roomId;

    /**
     * Also stored by ordinal, so the same ordering rule applies to ChatMessage.MessageStatus.
     */
    @DatabaseField(columnName = "upload_status", dataType = DataType.ENUM_INTEGER)
    private ChatMessage.MessageStatus uploadStatus;

    /**
     * These strings must stay equal to the columnName values above, because queries built with
     * them address those columns.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_TARGET_USER_NAME = "target_user_name";
    public static final String FIELD_TARGET_USER_ID = "target_user_id";
    public static final String FIELD_TARGET_USER_HEAD_IMAGE_URL = "target_user_head_image_url";
    public static final String FIELD_TARGET_USER_TYPE = "target_user_type";
    public static final String FIELD_MESSAGE_CONTENT = "message_content";
    public static final String FIELD_MESSAGE_TYPE = "message_type";
    public static final String FIELD_FROM_SELF = "from_self";
    public static final String FIELD_TIMESTAMP = "timestamp";
    public static final String FIELD_UNREAD_MEESSAGE_COUNT = "unread_message_count";
    public static final String FIELD_ROOM_ID = "room_id";
    public static final String FIELD_UPLOAD_STATUS = "upload_status";

    /**
     * ORMLite needs a no-argument constructor to create instances when reading rows.
     */
    public Session() {}

    /**
     * The object is filled entirely by update. The id and unreadMessageCount keep their default of
     * 0 until it is saved or set.
     */
    public Session(RawSessionData rawSessionData) {
        update(rawSessionData);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public long getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserHeadImageUrl() {
        return targetUserHeadImageUrl;
    }

    public void setTargetUserHeadImageUrl(String targetUserHeadImageUrl) {
        this.targetUserHeadImageUrl = targetUserHeadImageUrl;
    }

    public int getTargetUserType() {
        return targetUserType;
    }

    public void setTargetUserType(int targetUserType) {
        this.targetUserType = targetUserType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public ChatMessage.MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(ChatMessage.MessageType messageType) {
        this.messageType = messageType;
    }

    public boolean isFromSelf() {
        return fromSelf;
    }

    public void setFromSelf(boolean fromSelf) {
        this.fromSelf = fromSelf;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(long unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public ChatMessage.MessageStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(ChatMessage.MessageStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void update(RawSessionData sessionData) {
        // Long.parseLong throws NumberFormatException if the target id string is null or not a
        // decimal long. In that case the fields after this line are not updated.
        this.targetUserId = Long.parseLong(sessionData.getTargetUserId());
        this.targetUserName = sessionData.getTargetUserName();
        this.targetUserHeadImageUrl = sessionData.getTargetUserHeadImageUrl();
        this.targetUserType = sessionData.getTargetUserType();
        // A room id of 0 is treated as "none given", so a session already tied to a room keeps it.
        // For example, with roomId 88 stored, an update carrying 0 leaves it at 88.
        if (sessionData.getRoomId() != 0) {
            this.roomId = sessionData.getRoomId();
        }
        // Only the last element is read and treated as the newest message. With three messages,
        // index 2 is used. A null or empty list leaves the previous preview, timestamp and status
        // untouched.
        if (sessionData.getMessages() != null && sessionData.getMessages().size() > 0) {
            ChatMessage newestMessage = sessionData.getMessages().get(sessionData.getMessages().size() - 1);
            this.timeStamp = newestMessage.getTimeStamp();
            this.messageType = newestMessage.getMessageType();
            this.messageContent = newestMessage.getMessageContent();
            this.fromSelf = newestMessage.isFromSelf();
            this.uploadStatus = newestMessage.getMessageStatus();
        }
    }

    @Override
    public String toString() {
        // Lists every persisted field for logging. This includes the message content text.
        return "Session{" +
                "id=" + id +
                ", targetUserName='" + targetUserName + '\'' +
                ", targetUserId=" + targetUserId +
                ", targetUserHeadImageUrl='" + targetUserHeadImageUrl + '\'' +
                ", targetUserType=" + targetUserType +
                ", messageContent='" + messageContent + '\'' +
                ", messageType=" + messageType +
                ", fromSelf=" + fromSelf +
                ", timeStamp=" + timeStamp +
                ", unreadMessageCount=" + unreadMessageCount +
                ", roomId=" + roomId +
                ", uploadStatus=" + uploadStatus +
                '}';
    }
}
