/*
 * Declares a static hook that takes one chat message entity and returns nothing.
 */
package com.raltalia.landlord.pages.chat.item;

import com.raltalia.landlord.pages.chat.entity.ChatMsgEntity;

public class ChatReceiverDataSource {
	
	public static void setChatReceiverDataSource(ChatMsgEntity mChatMsgEntity){
	}
}
