/*
 * One-method callback that hands over a ChatMessage built from input.
 */
package com.raltalia.landlord.messagecenter;

import com.raltalia.landlord.beans.ChatMessage;

/**
 * 输入框交出一条要发送的消息
 */
public interface IGetMessageListener {
    void getSendMessage(ChatMessage message);
}
