/*
 * ChatMessageSender calls one of these once per request that finishes.
 */
package com.raltalia.landlord.messagecenter;

import com.raltalia.landlord.beans.ChatMessage;

/**
 * 发送消息的监听器
 */
public interface ISendChatMessageListener {
    void onSendMessageSuccess(ChatMessage message);

    void onSendMessageFailed(ChatMessage message);
}
