/*
 * Wraps one ChatMessage as a chat list row, pairing it with the sender's user info, precomputing
 * its display text and tracking its send status. Text messages are shown as stored; any other type
 * has its content parsed as JSON into a recommended-room line plus link. Received or already
 * successful messages are fixed at SUCCESS. Other own messages start as UPLOADING or FAILED,
 * depending on the message center's sending queue, and then follow send callbacks through
 * setMessageStatus, which notifies the status listener only on an actual change.
 */
package com.raltalia.landlord.pages.chat.data;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.beans.ChatMessage.MessageStatus;
import com.raltalia.landlord.beans.ChatMessage.MessageType;
import com.raltalia.landlord.beans.SimpleUserInfo;
import com.raltalia.landlord.messagecenter.ISendChatMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageItem extends ListViewItem {

	private static Logger logger = new Logger(ChatMessageItem.class);

	private ChatMessage message;
	/**
	 * Stays null for a non-text message whose content fails to parse as JSON.
	 */
	private String messageContent;
	/**
	 * Set only for non-text messages whose content parsed; null otherwise.
	 */
	private String recommendRoomUrl;
	/**
	 * Display status, which may differ from message.getMessageStatus(); send callbacks move it
	 * after construction.
	 */
	private MessageStatus messageStatus;

	private SimpleUserInfo userInfo;

	/**
	 * Created only for own messages not yet SUCCESS, and registered with the message center in
	 * observeMessageStatus.
	 */
	private ISendChatMessageListener sendChatMessageListener;

	/**
	 * Only one listener is held; setting another replaces it.
	 */
	private OnMessageStatusChangeListener onMessageStatusChangeListener;

	public static interface OnMessageStatusChangeListener {
		public void onMessageStatusChange(MessageStatus status);
	}

	/**
	 * message must be assigned first because both makeContent and updateMessageStatus read it;
	 * userInfo is only read by the getters.
	 */
	public ChatMessageItem(ChatMessage message, SimpleUserInfo userInfo) {
		this.message = message;
		this.userInfo = userInfo;
		makeContent();
		updateMessageStatus();
	}

	public OnMessageStatusChangeListener getOnMessageStatusChangeListener() {
		return onMessageStatusChangeListener;
	}

	public void setOnMessageStatusChangeListener(
			OnMessageStatusChangeListener onMessageStatusChangeListener) {
		this.onMessageStatusChangeListener = onMessageStatusChangeListener;
	}

	public ChatMessage getMessage() {
		return message;
	}

	public String getUserName() {
		return userInfo.getUserName();
	}

	public String getUserHeadImageUrl() {
		return userInfo.getUeadHeadImageUrl();
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getRecommendRoomUrl() {
		return recommendRoomUrl;
	}

	public long getTimeStamp() {
		return message.getTimeStamp();
	}

	public boolean isFromSelf() {
		return message.isFromSelf();
	}

	public MessageStatus getMessageStatus() {
		return messageStatus;
	}

	/**
	 * An equal status is ignored, so repeated reports of the same outcome do not notify the
	 * listener twice.
	 */
	public void setMessageStatus(MessageStatus status) {
		if (status != messageStatus) {
			messageStatus = status;

			if (onMessageStatusChangeListener != null) {
				onMessageStatusChangeListener.onMessageStatusChange(status);
			}
		}
	}

	private void makeContent() {
		if (message.getMessageType() == MessageType.TEXT) {
			messageContent = message.getMessageContent();
		} else {
			JSONObject json;
			try {
				json = new JSONObject(message.getMessageContent());
				System.out.println("qwe:" + json.toString());
			} catch (JSONException e) {
				// Returning here leaves messageContent and recommendRoomUrl null, so the row shows
				// no text.
				logger.e("解析json失败:%s", e);
				return ;
			}
			
			// optString does not throw on missing keys, so the link is still built from whatever
			// the JSON holds.
			String roomId = json.optString("room_id");
			String cityId = json.optString("city_id");
			String roomName = json.optString("room_name");

			// Example: room_id "12" and city_id "3" give a link ending in /room/12/?cityid=3; the
			// display text is the prefix, the room name, a space, then that link.
			recommendRoomUrl = String.format(
					"http://m.rental.example/room/%s/?cityid=%s", roomId, cityId);
			messageContent = "推荐房间:"+ String.format("%s %s", roomName,
					recommendRoomUrl);
		}
	}

	private void updateMessageStatus() {
		// A message from the other side is SUCCESS whatever its stored status, and it gets no send
		// listener.
		if (!isFromSelf() || message.getMessageStatus() == MessageStatus.SUCCESS) {
			messageStatus = MessageStatus.SUCCESS;
		} else {
			boolean isInSendingQueue = LandlordApplication.getInstance()
					.getMessageCenter().isMessageSending(message);

			// Being in the sending queue is the only case that counts as still uploading;
			// otherwise it is FAILED.
			if (isInSendingQueue) {
				messageStatus = MessageStatus.UPLOADING;
			} else {
				messageStatus = MessageStatus.FAILED;
			}

			// Registered even when the status starts as FAILED, so any later success or failure
			// report for this message ID still updates the row.
			observeMessageStatus();

		}
	}

	private void observeMessageStatus() {
		sendChatMessageListener = new ISendChatMessageListener() {

			@Override
			public void onSendMessageSuccess(ChatMessage message) {
				// The listener receives reports for every message the message center sends; the ID
				// match limits changes to this row's message.
				if (message.getMessageId() == ChatMessageItem.this.message
						.getMessageId()) {
					setMessageStatus(MessageStatus.SUCCESS);
				}
			}

			@Override
			public void onSendMessageFailed(ChatMessage message) {
				if (message.getMessageId() == ChatMessageItem.this.message
						.getMessageId()) {
					setMessageStatus(MessageStatus.FAILED);
				}
			}
		};

		LandlordApplication.getInstance().getMessageCenter()
				.addSendMessageListener(sendChatMessageListener);
	}
}
