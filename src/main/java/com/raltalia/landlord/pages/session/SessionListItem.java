/*
 * Holds the display fields of one session row, copied from a Session so drawing a row does not
 * read the Session itself. update overwrites every field and serves both the constructor and later
 * session updates. The target user id is kept as a string, which the list screen uses to open
 * chats and delete sessions, and room-recommendation messages get a fixed label in place of their
 * content.
 */
package com.raltalia.landlord.pages.session;

import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.beans.Session;

public class SessionListItem {
    private String userId;
    private String userHeadImageUrl;
    private String userName;
    private String messageContent;
    private long roomId;
    private long updateTime;
    private long unreadMessageCount;

    public SessionListItem(Session session) {
        update(session);
    }

    public void update(Session session) {
        userId = String.valueOf(session.getTargetUserId());
        userHeadImageUrl = session.getTargetUserHeadImageUrl();
        userName = session.getTargetUserName();
        unreadMessageCount = session.getUnreadMessageCount();
        messageContent = session.getMessageContent();
        updateTime = session.getTimeStamp();
        roomId = session.getRoomId();

        // Checked after the copy so the fixed label overrides the content just taken from the
        // session.
        if (session.getMessageType() == ChatMessage.MessageType.ROOM_RECOMMEND){
            messageContent = "推荐房源";
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserHeadImageUrl() {
        return userHeadImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public long getRoomId() {
        return roomId;
    }

    @Override
    public String toString() {
        return "SessionListItem{" +
                "userId='" + userId + '\'' +
                ", userHeadImageUrl='" + userHeadImageUrl + '\'' +
                ", userName='" + userName + '\'' +
                ", messageContent='" + messageContent + '\'' +
                ", roomId=" + roomId +
                ", updateTime=" + updateTime +
                ", unreadMessageCount=" + unreadMessageCount +
                '}';
    }
}
