package com.raltalia.landlord.pages.chat.entity;

/**
 * One row of the older chat list (ChatMsgViewAdapter). The type code is a decimal string: "0" a
 * time line, "1" a received message, "2" a sent message.
 */
public class ChatMsgEntity {

	private String msgType;

	public String getMsgType() {
		return msgType;
	}
}
