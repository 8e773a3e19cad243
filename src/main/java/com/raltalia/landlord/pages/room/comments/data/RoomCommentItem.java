/*
 * Holds one RoomComment for a row of the comment list, and getComment returns it unchanged.
 */
package com.raltalia.landlord.pages.room.comments.data;

import com.raltalia.landlord.beans.RoomComment;

/**
 * A row of the comment list.
 */
public class RoomCommentItem {

	private RoomComment comment;

	public RoomCommentItem(RoomComment comment) {
		this.comment = comment;
	}

	public RoomComment getComment() {
		return comment;
	}
}
