/*
 * Sends chat messages one request each, keeping every message either in waitingMessages while
 * stopped or in sendingRequests with its request while in flight. stop detaches and cancels all
 * in-flight requests and moves their messages back to waiting, and start drains the waiting list
 * into new requests. A finished request removes its message from sendingRequests before the
 * listener is told, so a failed message can be passed to sendMessage again.
 */
package com.raltalia.landlord.messagecenter;

import android.content.Context;

import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 消息发送器
 *
 * Each message goes out in its own request, and the listener hears of its success or failure.
 * Messages handed in while the sender is stopped wait and go out on start.
 */
public class ChatMessageSender {
    private static Logger logger = new Logger(ChatMessageSender.class);

    /** 上下文 */
    private Context context;

    /** 是否正在运行 */
    private boolean isRunning = false;

    /** 发送消息的监听器 */
    private ISendChatMessageListener sendChatMessageListener;

    /** 等待发送的消息 */
    private ArrayList<ChatMessage> waitingMessages = new ArrayList<ChatMessage>();

    /** 正在发送的消息和它的请求 */
    private LinkedHashMap<ChatMessage, HttpRequest> sendingRequests = new LinkedHashMap<ChatMessage, HttpRequest>();

    /**
     * 构造方法
     *
     * @param context
     *            上下文
     */
    public ChatMessageSender(Context context) {
        this.context = context;
    }

    public void setSendChatMessageListener(ISendChatMessageListener listener) {
        this.sendChatMessageListener = listener;
    }

    /**
     * 开始：发送等待中的消息
     */
    public void start() {
        logger.i("start");
        isRunning = true;
        // Copied, then cleared, so each waiting message is sent once, in the order it was handed
        // in.
        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>(waitingMessages);
        waitingMessages.clear();
        for (ChatMessage message : messages) {
            doSendMessage(message);
        }
    }

    /**
     * 停止：取消正在发送的请求,这些消息回到等待中
     */
    public void stop() {
        logger.i("stop");
        isRunning = false;
        // Keys come in insertion order, so the messages rejoin the waiting list in the order they
        // were sent.
        for (ChatMessage message : sendingRequests.keySet()) {
            HttpRequest request = sendingRequests.get(message);
            // The handler is cleared before cancel, so a cancelled request can't report success or
            // failure for a message that is now waiting again.
            request.setResponseHandler(null);
            request.cancel();
            waitingMessages.add(message);
        }
        sendingRequests.clear();
    }

    /**
     * 发送消息;重发时传入同一个消息对象
     *
     * @param message
     *            聊天记录
     */
    public void sendMessage(ChatMessage message) {
        // Matches by the message's equals and hashCode: a message already sending or waiting is
        // ignored, so a resend goes out only after the previous attempt has ended.
        if (sendingRequests.containsKey(message) || waitingMessages.contains(message)) {
            return;
        }
        if (isRunning) {
            doSendMessage(message);
        } else {
            waitingMessages.add(message);
        }
    }

    private void doSendMessage(final ChatMessage message) {
        logger.i("send message:%s", message.toString());
        HttpRequest request = LandlordRequestFactory.createSendMessageRequest(message);
        request.setResponseHandler(new ApiResponseHandler() {

            @Override
            public void onSuccess(Object content) {
                sendingRequests.remove(message);
                if (sendChatMessageListener != null) {
                    sendChatMessageListener.onSendMessageSuccess(message);
                }
            }

            @Override
            public void onFailure(Exception error) {
                logger.e("发送消息失败:%s", error.toString());
                sendingRequests.remove(message);
                if (sendChatMessageListener != null) {
                    sendChatMessageListener.onSendMessageFailed(message);
                }
            }
        });
        // Entered before the request starts, so the remove in either callback finds the entry even
        // if the answer comes back at once.
        sendingRequests.put(message, request);
        request.start(LandlordApplication.getInstance().getHttpEngine());
    }
}
