package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * The landlord's reply to a room comment.
 */
public class RoomCommentReply implements Serializable {
    private long id;
    private String content;
    /**
     * Seconds since the epoch.
     */
    private long createTime;
    private String stateDesc;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getStateDesc() {
        return stateDesc;
    }
}
