package com.raltalia.landlord.messagecenter;

import com.raltalia.landlord.beans.RawSessionData;

import java.util.List;

/**
 * 接收消息的监听器
 */
public interface IReceiveChatMessageListener {
    /**
     * 接收到新消息,每个会话一个RawSessionData
     *
     * @param sessions 会话列表
     * @param timeStamp 下次接收消息用的时间戳
     */
    void onReceiveMessages(List<RawSessionData> sessions, long timeStamp);

    /**
     * 是否为该会话发通知;任何一个监听器返回false都不发
     */
    boolean shouldPostNotification(RawSessionData sessionData);
}
