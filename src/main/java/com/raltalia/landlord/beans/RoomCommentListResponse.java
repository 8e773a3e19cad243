/*
 * Serializable response for a room's comments: a comment-handle flag, the total count, the score
 * summary read from the JSON key "rating", and the comments as an array of RoomComment.
 */
package com.raltalia.landlord.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class RoomCommentListResponse implements Serializable {
    private boolean commentHandle;
    /**
     * Kept apart from the comments array, so it is not tied to comments.length.
     */
    private int totalCount;

    @SerializedName("rating")
    @Expose
    private RoomScoreDetail scoreDetail;

    /**
     * Has no initial value, so it stays null when the field is never filled; getComments callers
     * must check for null.
     */
    private RoomComment[] comments;

    public boolean isCommentHandle() {
        return commentHandle;
    }

    public void setCommentHandle(boolean commentHandle) {
        this.commentHandle = commentHandle;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public RoomScoreDetail getScoreDetail() {
        return scoreDetail;
    }

    public void setScoreDetail(RoomScoreDetail scoreDetail) {
        this.scoreDetail = scoreDetail;
    }

    public RoomComment[] getComments() {
        return comments;
    }

    public void setComments(RoomComment[] comments) {
        this.comments = comments;
    }

    /**
     * Prints only the count, the score summary and the comments; commentHandle is left out, and a
     * null comments array prints as null.
     */
    @Override
    public String toString() {
        return "RoomCommentListResponse{" +
                "totalCount=" + totalCount +
                ", scoreDetail=" + scoreDetail +
                ", comments=" + (comments == null ? null : Arrays.asList(comments)) +
                '}';
    }
}
