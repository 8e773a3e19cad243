/*
 * Keeps one chat message receiver, one chat message sender and one room list fetcher, each built
 * on first use and started or stopped together. Each worker reports to one internal listener. That
 * listener saves any timestamps into the cached AccountMiscInfo record and the user database, then
 * passes the event to every registered listener. Sent messages are tracked by id from the send
 * call until the sender reports success or failure. Received sessions are shown to all receive
 * listeners, and a notification is posted only for sessions that no listener vetoes.
 */
package com.raltalia.landlord.messagecenter;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.AccountMiscInfo;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.RoomDetail;
import com.raltalia.landlord.database.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 消息中心
 *
 */
public class MessageCenter {
    private static Logger logger = new Logger(MessageCenter.class);

    /** 上下文 */
    private Context context;

    /** 账号信息 */
    private AccountMiscInfo accountMiscInfo;

    /** 消息发送器 */
    private ChatMessageSender messageSender;

    /** 消息接收器 */
    private ChatMessageReceiver messageReceiver;

    /** 房源列表拉取器 */
    private RoomListFetcher roomListFetcher;

    /** 发送消息的监听器 */
    private WeakHashMap<ISendChatMessageListener, Void> sendMessageListeners = new WeakHashMap<ISendChatMessageListener, Void>();

    /** 接收消息的监听器 */
    private WeakHashMap<IReceiveChatMessageListener, Void> receiveMessageListeners = new WeakHashMap<IReceiveChatMessageListener, Void>();

    /** 更新房源列表的监听器 */
    private WeakHashMap<IUpdateRoomListListener, Void> updateRoomListListeners = new WeakHashMap<IUpdateRoomListListener, Void>();
    
    /** 用于记录消息发送的状态，发送成功/失败的时候就移除 */
    private HashSet<Long> sendingMessageIdSet = new HashSet<Long>();

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     */
    public MessageCenter(Context context) {
        // Only the context is stored here; the workers and the account record are built lazily by
        // the getters, so nothing reads the database until start, stop or sendMessage runs.
        this.context = context;
    }

    /**
     * 开始
     */
    public void start() {
        // Each getter builds its worker on its first call. The receiver and fetcher getters read
        // AccountMiscInfo, so the first start loads that record from the user database.
        getMessageReceiver().start();
        getMessageSender().start();
        getRoomListFetcher().start();
    }

    /**
     * 停止
     */
    public void stop() {
        // stop goes through the same getters, so calling it before start first builds all three
        // workers and then stops them.
        getMessageReceiver().stop();
        getMessageSender().stop();
        getRoomListFetcher().stop();
    }

    /**
     * 添加发送消息的监听器
     * 
     * @param listener
     *            发送消息的监听器
     */
    public void addSendMessageListener(ISendChatMessageListener listener) {
        // Keys are held weakly, so a listener that nothing else references can drop out without a
        // remove call. The value is always null, and adding the same listener twice keeps one
        // entry.
        sendMessageListeners.put(listener, null);
    }

    /**
     * 移除发送消息的监听器
     * 
     * @param listener
     *            发送消息的监听器
     */
    public void removeSendMessageListener(ISendChatMessageListener listener) {
        sendMessageListeners.remove(listener);
    }

    /**
     * 添加接收消息的监听器
     * 
     * @param listener
     *            接收消息的监听器
     */
    public void addReceiveMessageListener(IReceiveChatMessageListener listener) {
        receiveMessageListeners.put(listener, null);
    }

    /**
     * 移除接收消息的监听器
     * 
     * @param listener
     *            接收消息的监听器
     */
    public void removeReceiveMessageListener(IReceiveChatMessageListener listener) {
        receiveMessageListeners.remove(listener);
    }

    /**
     * 添加更新房源列表的监听器
     * 
     * @param listener
     *            更新房源列表的监听器
     */
    public void addUpdateRoomListListener(IUpdateRoomListListener listener) {
        updateRoomListListeners.put(listener, null);
    }

    /**
     * 移除更新房源列表的监听器
     * 
     * @param listener
     *            更新房源列表的监听器
     */
    public void removeUpdateRoomListListener(IUpdateRoomListListener listener) {
        updateRoomListListeners.remove(listener);
    }

    /**
     * 发送消息
     * 
     * @param message
     *            聊天记录
     */
    public void sendMessage(ChatMessage message) {
        // The id stays here until the sender reports success or failure, and isMessageSending
        // reads only this set. It goes in first, as the sender may report before it returns.
        sendingMessageIdSet.add(message.getMessageId());
        getMessageSender().sendMessage(message);
    }
    
	/**
	 * 正在发送
	 * 
	 * @param message 消息实体
	 * @return 是否正在发送
	 */
    public boolean isMessageSending(ChatMessage message) {
    	// True only between sendMessage and the sender's success or failure callback for a message
    	// with the same id.
    	return sendingMessageIdSet.contains(message.getMessageId());
    }

    /**
     * 获取消息接收器
     * 
     * @return 消息接收器
     */
    private ChatMessageReceiver getMessageReceiver() {
        if (messageReceiver == null) {
            // The receiver resumes from the timestamp that handleReceiveMessages last saved into
            // the account record.
            messageReceiver = new ChatMessageReceiver(getAccountMiscInfo().getLastReceiveMessageTimestamp());
            // The receiver knows only this internal listener; the registered receive listeners are
            // reached through handleReceiveMessages.
            messageReceiver.setReceiveChatMessageListener(new IReceiveChatMessageListener() {
				
				@Override
				public void onReceiveMessages(List<RawSessionData> sessions, long timeStamp) {
					handleReceiveMessages(sessions, timeStamp);
				}

				@Override
				public boolean shouldPostNotification(RawSessionData sessionData) {
					// MessageCenter内部并没有对消息通知做限制
					return true;
				}
			});
        }
        return messageReceiver;
    }

    /**
     * 获取消息发送器
     * 
     * @return 消息发送器
     */
    private ChatMessageSender getMessageSender() {
        if (messageSender == null) {
            messageSender = new ChatMessageSender(context);
            // Both callbacks go to handlers that set the message status, notify the registered
            // send listeners and clear the id from sendingMessageIdSet.
            messageSender.setSendChatMessageListener(new ISendChatMessageListener() {

                @Override
                public void onSendMessageSuccess(ChatMessage message) {
                    handleSendMessageSuccess(message);
                }

                @Override
                public void onSendMessageFailed(ChatMessage message) {
                    handleSendMessageFailed(message);
                }
            });
        }
        return messageSender;
    }

    /**
     * 获取房源拉取器
     * 
     * @return 房源拉取器
     */
    private RoomListFetcher getRoomListFetcher() {
        if (roomListFetcher == null) {
            // The fetcher gets both the server timestamp and the local time of the last update.
            // The local time drives its three-hour throttle, and the server timestamp is sent when
            // it checks for changes.
            roomListFetcher = new RoomListFetcher(context, getAccountMiscInfo().getLastUpdateRoomListTimestamp(),
                    getAccountMiscInfo().getLastUpdateRoomListLocalTime());

            roomListFetcher.setUpdateListener(new IUpdateRoomListListener() {

                @Override
                public void onRoomListUpdated(List<RoomDetail> rooms, long updateTimeStamp) {
                	handleUpdateRoomList(rooms, updateTimeStamp);
                }
            });
        }
        return roomListFetcher;
    }

    /**
     * 获取账号信息
     * 
     * @return 账号信息
     */
    private AccountMiscInfo getAccountMiscInfo() {
        if (accountMiscInfo == null) {
            // If the query throws SQLException or returns no rows, an empty AccountMiscInfo is
            // used. updateAccountMiscInfo later writes it with createOrUpdate.
            DatabaseHelper dbHelper = LandlordApplication.getInstance().getUserDatabaseHelper();
            try {
                Dao<AccountMiscInfo, Integer> dao = dbHelper.getDao(AccountMiscInfo.class);
                List<AccountMiscInfo> allInfos = dao.queryForAll();
                if (allInfos != null && allInfos.size() > 0) {
                    // Only the first row returned is used; any further rows are ignored.
                    accountMiscInfo = allInfos.get(0);
                }
            } catch (SQLException e) {
                logger.e("查询AccountMiscInfo失败:%s", e.toString());
            }

            if (accountMiscInfo == null) {
                accountMiscInfo = new AccountMiscInfo();
            }
        }
        return accountMiscInfo;
    }

    /**
     * 更新账号信息
     */
    private void updateAccountMiscInfo() {
        // The whole cached record is written. When the helper is null the write is skipped, and
        // the new values exist only in memory.
        DatabaseHelper dbHelper = LandlordApplication.getInstance().getUserDatabaseHelper();
        if (dbHelper != null) {
            try {
                Dao<AccountMiscInfo, Integer> dao = dbHelper.getDao(AccountMiscInfo.class);
                dao.createOrUpdate(accountMiscInfo);
            } catch (SQLException e) {
                logger.e("更新AccountMiscInfo失败:%s", e.toString());
            }
        }
    }
    
    /**
     * 处理接收到的消息通知
     * 
     * @param sessions 消息通知
     * @param timeStamp 时间戳
     */
    private void handleReceiveMessages(final List<RawSessionData> sessions, long timeStamp) {
    	// The timestamp is saved before the sessions are checked, so even an empty or null batch
    	// moves the resume point forward.
    	getAccountMiscInfo().setLastReceiveMessageTimestamp(timeStamp);
        updateAccountMiscInfo();
        
		// 通知接收消息
		if (sessions != null && sessions.size() > 0) {

			// Every receive listener gets the full session list, whatever the notification filter
			// below decides.
			for (IReceiveChatMessageListener iReceiveChatMessageListener : receiveMessageListeners.keySet())
				iReceiveChatMessageListener.onReceiveMessages(sessions, timeStamp);

			// 需要看所有的监听是否都同意显示通知，如果有一个否决了，则不发通知
			final ArrayList<RawSessionData> sessionsToPostNotification = new ArrayList<RawSessionData>();

			logger.i("start post filter");

			// A session is kept only if every listener returns true. For example, with two
			// listeners where one returns false for session A, A is dropped and B is kept if both
			// accept it. With no listeners the inner loop never runs, so every session is kept.
			for (RawSessionData aSession : sessions) {
				boolean shouldPost = true;
				for (IReceiveChatMessageListener iReceiveChatMessageListener : receiveMessageListeners.keySet()) {
					if (!iReceiveChatMessageListener.shouldPostNotification(aSession)) {
						shouldPost = false;
						break;
					}
				}

				if (shouldPost)
					sessionsToPostNotification.add(aSession);
			}

			if (sessionsToPostNotification.size() > 0) {
				logger.i("should post msg notification");
				// The list is complete before posting, and the notification manager call runs on
				// the application handler rather than on the thread that delivered the messages.
				LandlordApplication.handler.post(new Runnable() {
					@Override
					public void run() {
						LandlordApplication.getInstance().getNotificationManager().postNewMessageNotification(sessionsToPostNotification);
					}
				});
			}
		}
    }
    
    /**
     * 处理发送消息失败的情况
     * 
     * @param message 消息实体
     */
    private void handleSendMessageFailed(ChatMessage message) {
        // The status is set before the listeners run, so they see FAILED. The id is removed only
        // after them, so isMessageSending still returns true during their callbacks.
        message.setMessageStatus(ChatMessage.MessageStatus.FAILED);
        for (ISendChatMessageListener listener : sendMessageListeners.keySet()) {
            listener.onSendMessageFailed(message);
        }
        
        sendingMessageIdSet.remove(message.getMessageId());
    }
    
    /**
     * 处理发送消息成功的情况
     * 
     * @param message 消息实体
     */
    private void handleSendMessageSuccess(ChatMessage message) {
        // The same order as the failure path: listeners see SUCCESS while the id is still marked
        // as sending.
        message.setMessageStatus(ChatMessage.MessageStatus.SUCCESS);
        for (ISendChatMessageListener listener : sendMessageListeners.keySet()) {
            listener.onSendMessageSuccess(message);
        }
        
        sendingMessageIdSet.remove(message.getMessageId());
    }
    
    /**
     * 处理更新房源列表
     * 
     * @param rooms 房源列表
     * @param timeStamp 时间戳
     */
    private void handleUpdateRoomList(List<RoomDetail> rooms, long timeStamp) {
    	// The local time is the device's current time, while the timestamp is the one the server
    	// returned. Both are saved before any listener is called.
    	getAccountMiscInfo().setLastUpdateRoomListLocalTime(new Date().getTime());
        getAccountMiscInfo().setLastUpdateRoomListTimestamp(timeStamp);
        
        updateAccountMiscInfo();
        
        for (IUpdateRoomListListener listListener : updateRoomListListeners.keySet()) {
            listListener.onRoomListUpdated(rooms, timeStamp);
        }
    }
}
