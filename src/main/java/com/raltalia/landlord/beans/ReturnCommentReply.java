package com.raltalia.landlord.beans;

/**
 * The "data" object of comments/replyComment: the reply just made.
 */
public class ReturnCommentReply {
    private RoomCommentReply repliesItem;

    public RoomCommentReply getRepliesItem() {
        return repliesItem;
    }
}
