/*
 * Stores chat messages in the logged-in user's database through ChatMessageDao and keeps that
 * store in step with the app-wide message center. The constructor builds the dao and then
 * registers two listeners. Incoming sessions are flattened and saved in one batch. Both a send
 * success and a send failure write the message back to the store. Each load method hands back the
 * dao's list in reverse order. Construction needs LandlordApplication's user database helper and
 * message center to exist already.
 */
package com.raltalia.landlord.manager;

import android.content.Context;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.database.ChatMessageDao;
import com.raltalia.landlord.messagecenter.IReceiveChatMessageListener;
import com.raltalia.landlord.messagecenter.ISendChatMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息管理类
 * 
 */
public class ChatMessageManager {

	private static Logger logger = new Logger(ChatMessageManager.class);

	private Context context;

	private ChatMessageDao messageDao;

	private IReceiveChatMessageListener receiveChatMessageListener;

	private ISendChatMessageListener sendChatMessageListener;

	/**
	 * createDao runs first so messageDao is set before the two listeners that use it are
	 * registered with the message center.
	 */
	public ChatMessageManager(Context context) {
		this.context = context;
		createDao();
		createReceiveMessageListener();
		createSendMessageListener();
	}

	/**
	 * 添加消息
	 * 
	 * @param message
	 */
	public void addMessage(ChatMessage message) {
		logger.i("添加消息:%s", message.toString());
		messageDao.saveMessage(message);
	}

	/**
	 * 读取最近20条消息记录
	 * 
	 * @param targetUserId
	 * @return
	 */
	public List<ChatMessage> loadRecent20Messages(String targetUserId) {
		// The dao's list is copied backwards, so a dao result [a, b, c] is returned as [c, b, a];
		// an empty result gives an empty list.
		List<ChatMessage> messages = messageDao.queryRecent20Messages(targetUserId);
		ArrayList<ChatMessage> result = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			result.add(messages.get(i));
		}
		return result;
	}

	/**
	 * 读取后20条消息记录
	 * 
	 * @param message
	 */
	public List<ChatMessage> loadMore20Messages(ChatMessage message) {
		// The given message is passed to the dao as the reference point, and the result is
		// reversed as in loadRecent20Messages.
		List<ChatMessage> messages = messageDao.queryMore20Messages(message);
		ArrayList<ChatMessage> result = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			result.add(messages.get(i));
		}
		return result;		
	}
	
	/**
	 * Same as the fixed-size loaders, but the caller picks the limit; the dao's list is again
	 * returned reversed.
	 */
	public List<ChatMessage> loadMessages(ChatMessage message, int limit) {
		List<ChatMessage> messages = messageDao.queryMessages(message, limit);
		ArrayList<ChatMessage> result = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			result.add(messages.get(i));
		}
		return result;		
	}

	/**
	 * 删除目标用户的所有消息
	 * 
	 * @param targetUserId
	 */
	public void deleteMessages(String targetUserId) {
		messageDao.deleteMessagesOfTargetUser(targetUserId);
	}

	private void updateMessageStatus(ChatMessage message) {
		messageDao.updateMessage(message);
	}

	/**
	 * Messages of all sessions go into one list and one saveMessages call; sessions holding 2 and
	 * 3 messages give a single save of 5.
	 */
	private void handleReceiveMessages(List<RawSessionData> sessions) {
		ArrayList<ChatMessage> allMessages = new ArrayList<ChatMessage>();
		for (RawSessionData sessionData : sessions) {
			allMessages.addAll(sessionData.getMessages());
		}
		logger.i("接受到消息:count:%d,%s", allMessages.size(), allMessages.toString());
		messageDao.saveMessages(allMessages);
	}

	private void createDao() {
		messageDao = new ChatMessageDao(LandlordApplication.getInstance().getUserDatabaseHelper());
	}
	

	private void createReceiveMessageListener() {
		receiveChatMessageListener = new IReceiveChatMessageListener() {

			@Override
			public void onReceiveMessages(List<RawSessionData> sessions, long timeStamp) {
				handleReceiveMessages(sessions);
			}

			@Override
			public boolean shouldPostNotification(RawSessionData sessionData) {
				// Returns true for every session, so this listener never stops a notification from
				// being posted.
				return true;
			}
		};
		LandlordApplication.getInstance().getMessageCenter().addReceiveMessageListener(receiveChatMessageListener);
	}

	private void createSendMessageListener() {
		sendChatMessageListener = new ISendChatMessageListener() {

			@Override
			public void onSendMessageSuccess(ChatMessage message) {
				// Success and failure take the same path: the message as it now stands is written
				// back, so any status difference must already be set on the message itself.
				updateMessageStatus(message);
			}

			@Override
			public void onSendMessageFailed(ChatMessage message) {
				updateMessageStatus(message);
			}
		};
		// Registration happens on construction, so every new ChatMessageManager adds another pair
		// of listeners to the shared message center.
		LandlordApplication.getInstance().getMessageCenter().addSendMessageListener(sendChatMessageListener);
	}

}
