/*
 * Builds and maintains the flat row list for one chat session: an optional load-more row at the
 * head, date separator rows, and message rows. The constructor builds sender info for both sides,
 * registers a receive listener with the message center, then loads the latest page of messages.
 * New messages from addMessage or from the listener are appended at the tail through one
 * time-grouping routine. Older pages are prepended through a twin routine that keeps its own
 * grouping state. The update listener is called after appends, while loadMoreMessages reports its
 * change by its return value; the receive listener stays registered until
 * removeReceiveMessagesListener is called.
 */
package com.raltalia.landlord.pages.chat.data;

import android.content.Context;
import android.os.Vibrator;

import com.raltalia.common.utils.BackgroundUtils;
import com.raltalia.common.utils.DateUtil;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.beans.LocalUser;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Setting;
import com.raltalia.landlord.beans.SimpleUserInfo;
import com.raltalia.landlord.messagecenter.IReceiveChatMessageListener;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageModel {

	/**
	 * Once a time group holds this many rows, the next row gets a fresh separator even inside the
	 * time window.
	 */
	private static final int TIME_LINE_INTERVAL_BY_CELL_COUNT = 10;

	/**
	 * Five minutes, 300000 ms: the width of one time group.
	 */
	private static final int CHAT_MESSAGE_TIME_LINE_INTERVAL_MILLIS = 5 * 60 * 1000;

	private static Logger logger = new Logger(ChatMessageModel.class);

	// 当前使用者本人的信息
	private SimpleUserInfo localUserInfo;

	// 聊天对象的信息
	private SimpleUserInfo targetUserInfo;

	// 接收消息的监听者
	private ReceiveMessagesListener receiveMessagesListener;

	// 列表呈现的内容
	private ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();

	private RawSessionData sessionData;

	/**
	 * Timestamp that opens the current tail time group; null until the first row is merged.
	 */
	private Long lastDateTime;
	/**
	 * Anchor for prepended history, kept apart so loading older pages does not disturb grouping at
	 * the tail.
	 */
	private Long lastInsertEarlyDate;

	/**
	 * Rows merged since the last separator: the first counter for the tail, the second for
	 * prepended pages.
	 */
	private int timeLineIntervalCounter;
	private int timeLineInterval4EarlyCounter;

	private ChatMessageModelDataUpdateListener updateListener;

	public static interface ChatMessageModelDataUpdateListener {
		public void onDataUpdate();
	}

	/**
	 * Sender info must exist before initData, since transItemFromMessage picks between the two and
	 * initData reads the target's ID.
	 */
	public ChatMessageModel(RawSessionData sessionData) {
		this.sessionData = sessionData;

		createTargetUserInfo();
		createLocalUserInfo();
		createReceiveMessagesListener();
		initData();
	}

	/**
	 * 获得更新监听
	 */
	public ChatMessageModelDataUpdateListener getUpdateListener() {
		return updateListener;
	}

	/**
	 * 设置更新监听
	 */
	public void setUpdateListener(
			ChatMessageModelDataUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * 获得所有的聊天记录
	 */
	public List<ListViewItem> getAllItems() {
		// Returns the live list, so callers see every later insert and removal.
		return items;
	}

	/**
	 * 加载更多聊天记录
	 * 
	 * @return 新插入到列表头部的项目数
	 */
	public int loadMoreMessages() {
		// The first message row is the oldest one loaded and serves as the cursor for fetching the
		// previous page.
		ChatMessageItem firstChatMessageItem = getFirstMessageItem();

		if (firstChatMessageItem != null) {
			List<ChatMessage> oldMessages = LandlordApplication.getInstance()
					.getChatMessageManager()
					.loadMore20Messages(firstChatMessageItem.getMessage());

			ArrayList<ListViewItem> oldItems = new ArrayList<ListViewItem>();
			// A full page of 20 is taken to mean older messages may remain, so a new load-more row
			// heads the page; fewer than 20 ends paging.
			boolean hadMore = oldMessages.size() >= 20;
			
			if(hadMore) {
				oldItems.add(new LoadMoreMessagesItem());
			}
			

			// Each message goes through the early-side grouping, whose anchor carries over from
			// the previous page rather than from the current head.
			for (int i = 0; i < oldMessages.size(); i++) {
				ChatMessageItem messageItem = transItemFromMessage(oldMessages
						.get(i));
				oldItems.addAll(mergeTimeWithEarlyMessageItem(messageItem));
			}

			// Drops the current head row, which is the load-more row whenever one was added,
			// before the new page goes in front.
			items.remove(0);
			items.addAll(0, oldItems);

			// The count includes separators and any load-more row, not only messages.
			return oldItems.size();
		} else {
			return 0;
		}
	}

	/**
	 * 增加新的聊天消息
	 */
	public void addMessage(ChatMessage message) {
		ChatMessageItem messageItem = transItemFromMessage(message);
		items.addAll(mergeTimeWithNormalMessageItem(messageItem));

		if (updateListener != null)
			updateListener.onDataUpdate();
	}

	private void createTargetUserInfo() {
		targetUserInfo = new SimpleUserInfo();
		targetUserInfo.setUeadHeadImageUrl(sessionData
				.getTargetUserHeadImageUrl());
		// parseLong throws NumberFormatException if the session's target ID is not numeric; the
		// same holds for the local user ID.
		targetUserInfo.setUserId(Long.parseLong(sessionData.getTargetUserId()));
		targetUserInfo.setUserName(sessionData.getTargetUserName());
	}

	private void createLocalUserInfo() {
		LocalUser user = LandlordApplication.getInstance().getUserManager()
				.getUser();

		localUserInfo = new SimpleUserInfo();
		localUserInfo.setUeadHeadImageUrl(user.getUserHeadImageUrl());
		localUserInfo.setUserId(Long.parseLong(user.getUserId()));
		localUserInfo.setUserName(user.getUserName());

		logger.i("create local user info:%s", localUserInfo.toString());
	}

	private void createReceiveMessagesListener() {
		receiveMessagesListener = new ReceiveMessagesListener();
		LandlordApplication.getInstance().getMessageCenter()
				.addReceiveMessageListener(receiveMessagesListener);
		logger.i("create listener");
	}

	/**
	 * 移除接收消息的监听者
	 */
	public void removeReceiveMessagesListener() {
		LandlordApplication.getInstance().getMessageCenter()
				.removeReceiveMessageListener(receiveMessagesListener);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		logger.i("load data");

		// The ID round-trips through a long, so for example "0042" is looked up as "42".
		String userId = String.valueOf(targetUserInfo.getUserId());

		List<ChatMessage> chatMessages = LandlordApplication.getInstance()
				.getChatMessageManager().loadRecent20Messages(userId);

		boolean hasMore = chatMessages.size() >= 20;
		
		if(hasMore) {
			items.add(new LoadMoreMessagesItem());
		}
		
		// Merged in list order through tail grouping, so lastDateTime ends on the newest group and
		// later appends continue from it.
		for (int i = 0; i < chatMessages.size(); i++) {
			ChatMessageItem messageItem = transItemFromMessage(chatMessages
					.get(i));
			items.addAll(mergeTimeWithNormalMessageItem(messageItem));
		}

		logger.i("load data done");
	}

	private ChatMessageItem transItemFromMessage(ChatMessage message) {
		ChatMessageItem messageItem;

		if (message.isFromSelf()) {
			messageItem = new ChatMessageItem(message, localUserInfo);
		} else {
			messageItem = new ChatMessageItem(message, targetUserInfo);
		}

		return messageItem;
	}

	private List<ListViewItem> mergeTimeWithNormalMessageItem(
			ChatMessageItem messageItem) {

		ArrayList<ListViewItem> result = new ArrayList<ListViewItem>();

		// The very first row always gets a separator above it.
		if (lastDateTime == null) {
			lastDateTime = messageItem.getTimeStamp();
			timeLineIntervalCounter = 0;

			DateTimeItem timeItem = new DateTimeItem(
					DateUtil.getDate(messageItem.getTimeStamp()));
			result.add(timeItem);
			result.add(messageItem);
		} else {
			// The message joins the current group only if it is at or after the anchor and less
			// than 5 minutes later: a gap of 299999 ms divides to 0 and joins, while 300000 gives
			// 1 and starts a new group, as does any earlier timestamp.
			if ((int) ((messageItem.getTimeStamp() - lastDateTime) / CHAT_MESSAGE_TIME_LINE_INTERVAL_MILLIS) < 1
					&& messageItem.getTimeStamp() >= lastDateTime) {
				// Example: after 10 rows in one group, the 11th gets a separator, but lastDateTime
				// stays put, so the 5-minute window still runs from the group's first message.
				if (timeLineIntervalCounter >= TIME_LINE_INTERVAL_BY_CELL_COUNT) {
					timeLineIntervalCounter = 0;
					DateTimeItem timeItem = new DateTimeItem(
							DateUtil.getDate(messageItem.getTimeStamp()));
					result.add(timeItem);
					result.add(messageItem);
				} else {
					result.add(messageItem);
				}

			} else {
				lastDateTime = messageItem.getTimeStamp();
				timeLineIntervalCounter = 0;

				DateTimeItem timeItem = new DateTimeItem(
						DateUtil.getDate(messageItem.getTimeStamp()));
				result.add(timeItem);
				result.add(messageItem);
			}
		}

		// Counts the row just added, so a group's first row leaves the counter at 1.
		timeLineIntervalCounter++;

		return result;
	}

	/**
	 * Same rules as mergeTimeWithNormalMessageItem, but uses lastInsertEarlyDate and its own
	 * counter.
	 */
	private List<ListViewItem> mergeTimeWithEarlyMessageItem(
			ChatMessageItem messageItem) {

		ArrayList<ListViewItem> result = new ArrayList<ListViewItem>();

		if (lastInsertEarlyDate == null) {
			lastInsertEarlyDate = messageItem.getTimeStamp();
			timeLineInterval4EarlyCounter = 0;

			DateTimeItem dateTimeItem = new DateTimeItem(
					DateUtil.getDate(messageItem.getTimeStamp()));
			result.add(dateTimeItem);
			result.add(messageItem);
		} else {
			if ((int) ((messageItem.getTimeStamp() - lastInsertEarlyDate) / CHAT_MESSAGE_TIME_LINE_INTERVAL_MILLIS) < 1
					&& messageItem.getTimeStamp() >= lastInsertEarlyDate) {
				if (timeLineInterval4EarlyCounter >= TIME_LINE_INTERVAL_BY_CELL_COUNT) {
					timeLineInterval4EarlyCounter = 0;
					DateTimeItem timeItem = new DateTimeItem(
							DateUtil.getDate(messageItem.getTimeStamp()));
					result.add(timeItem);
					result.add(messageItem);
				} else {
					result.add(messageItem);
				}

			} else {
				lastInsertEarlyDate = messageItem.getTimeStamp();
				timeLineInterval4EarlyCounter = 0;

				DateTimeItem timeItem = new DateTimeItem(
						DateUtil.getDate(messageItem.getTimeStamp()));
				result.add(timeItem);
				result.add(messageItem);
			}
		}

		timeLineInterval4EarlyCounter++;

		return result;
	}

	/**
	 * Skips load-more and separator rows; returns null when no message row exists, and
	 * loadMoreMessages then does nothing.
	 */
	private ChatMessageItem getFirstMessageItem() {
		ChatMessageItem result = null;

		for (int i = 0; i < items.size(); i++) {
			ListViewItem item = items.get(i);
			if (item instanceof ChatMessageItem) {
				result = (ChatMessageItem) item;
				break;
			}
		}

		return result;
	}

	private class ReceiveMessagesListener implements IReceiveChatMessageListener {

		@Override
		public void onReceiveMessages(List<RawSessionData> sessions,
				long timeStamp) {

			for (RawSessionData aSession : sessions) {
				// 只处理和当前所聊天对象有关的
				if (targetUserInfo.getUserId() == Long.parseLong(aSession
						.getTargetUserId())) {

					// A room ID of 0 leaves the stored room ID unchanged.
					if (aSession.getRoomId() != 0) {
						sessionData.setRoomId(aSession.getRoomId());
					}

					List<ChatMessage> messages = aSession.getMessages();

					for (int i = 0; i < messages.size(); i++) {
						ChatMessageItem messageItem = transItemFromMessage(messages
								.get(i));
						items.addAll(mergeTimeWithNormalMessageItem(messageItem));
					}

					// Called once per matching session after all of its messages are appended.
					if (updateListener != null) {
						updateListener.onDataUpdate();
					}

					// 震动效果
					if (LandlordApplication.getCurrentActivity() instanceof ChattingActivity
							&& BackgroundUtils.getInstance()
									.isAppOnForeground()) {
						Setting set = LandlordApplication.getInstance()
								.getSettingManager().getSetState();

						if ((set.isEnableShake()))// 判断是否开启了震动
						{
							Vibrator vibrator = (Vibrator) LandlordApplication
									.getContext().getSystemService(
											Context.VIBRATOR_SERVICE);
							vibrator.vibrate(500);
						}
					}
				}
			}

		}

		@Override
		public boolean shouldPostNotification(RawSessionData sessionData) {
			logger.i("shouldPostNotification");
			// The sessionData parameter shadows the field. A notification is suppressed only when
			// a chat screen is in the foreground and the session's target ID matches this model's,
			// compared case-insensitively.
			return !(LandlordApplication.getCurrentActivity() instanceof ChattingActivity)
					|| !BackgroundUtils.getInstance().isAppOnForeground()
					|| !ChatMessageModel.this.sessionData.getTargetUserId()
							.equalsIgnoreCase(sessionData.getTargetUserId());
		}

	}

}
