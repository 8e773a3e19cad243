package com.raltalia.landlord.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A chat partner with the messages of one exchange, passed between the message center, the
 * session list and the chat screen (intent extra "session_data").
 */
public class RawSessionData implements Serializable {
    /**
     * Numeric, kept as a string.
     */
    private String targetUserId;
    private String targetUserName;
    private String targetUserHeadImageUrl;
    private int targetUserType;
    /**
     * 0 when the room is not known.
     */
    private long roomId;
    /**
     * Oldest first. ChatMessage is not Serializable, so the messages do not travel in an intent.
     */
    private transient List<ChatMessage> messages;

    public RawSessionData() {
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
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

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "RawSessionData{" +
                "targetUserId='" + targetUserId + '\'' +
                ", targetUserName='" + targetUserName + '\'' +
                ", targetUserHeadImageUrl='" + targetUserHeadImageUrl + '\'' +
                ", targetUserType=" + targetUserType +
                ", roomId=" + roomId +
                ", messages=" + messages +
                '}';
    }
}
