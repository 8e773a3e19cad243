package com.raltalia.landlord.manager;

import android.content.Context;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.database.SessionDao;
import com.raltalia.landlord.messagecenter.IReceiveChatMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 会话管理类
 *
 * Keeps the chat sessions of the logged-in user, newest first, in memory and in the user's
 * database. Received messages move their session to the top and add to its unread count, unless
 * the user is talking with that partner right now.
 */
public class SessionManager {

	private static Logger logger = new Logger(SessionManager.class);

	private Context context;

	private SessionDao sessionDao;

	/**
	 * Index 0 is the newest session.
	 */
	private ArrayList<Session> sessions = new ArrayList<Session>();

	/**
	 * The partner of the open chat, or null.
	 */
	private String talkingUserId;

	private IReceiveChatMessageListener receiveChatMessageListener;

	/**
	 * Listeners are held weakly, so the caller must keep its own reference.
	 */
	private WeakHashMap<ISessionListUpdateListener, Void> listeners = new WeakHashMap<ISessionListUpdateListener, Void>();

	public interface ISessionListUpdateListener {
		/**
		 * The session at idx has new content.
		 */
		void onSessionUpdate(Session session, int idx);

		/**
		 * A new session was inserted at idx.
		 */
		void onNewSession(Session session, int idx);

		/**
		 * The session moved from fromIdx to toIdx; toIdx counts after the removal at fromIdx.
		 */
		void onSessionIndexChanged(Session session, int fromIdx, int toIdx);

		void onTotalUnreadMessageCountChanged(int totalUnreadMessageCount);
	}

	/**
	 * A user must be logged in: the sessions are read from the user's database.
	 */
	public SessionManager(Context context) {
		this.context = context;
		sessionDao = new SessionDao(LandlordApplication.getInstance().getUserDatabaseHelper());
		loadSessions();
		createReceiveMessageListener();
	}

	public void addSessionListUpdateListener(ISessionListUpdateListener listener) {
		listeners.put(listener, null);
	}

	public void removeSessionListUpdateListener(ISessionListUpdateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The live list, newest first.
	 */
	public List<Session> getAllSessions() {
		return sessions;
	}

	/**
	 * 返回与该用户的会话,没有时返回null
	 */
	public Session getSessionOfUser(String userId) {
		int idx = indexOfUser(userId);
		return idx < 0 ? null : sessions.get(idx);
	}

	/**
	 * Removes the session without index callbacks: the list on screen has already dropped its row.
	 */
	public void deleteSession(String userId) {
		int idx = indexOfUser(userId);
		if (idx < 0) {
			return;
		}
		Session session = sessions.remove(idx);
		sessionDao.deleteSession(session);
		if (session.getUnreadMessageCount() > 0) {
			notifyTotalUnreadMessageCountChanged();
		}
	}

	public int getTotalUnreadMessageCount() {
		int total = 0;
		for (Session session : sessions) {
			total += session.getUnreadMessageCount();
		}
		return total;
	}

	/**
	 * 有未读消息的用户数
	 */
	public int getTotalUnreadMessageUserCount() {
		int count = 0;
		for (Session session : sessions) {
			if (session.getUnreadMessageCount() > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Set by the chat screen while it shows a partner, null when it leaves. The partner's unread
	 * messages count as read.
	 */
	public void setTalkingUserId(String userId) {
		talkingUserId = userId;
		int idx = indexOfUser(userId);
		if (idx >= 0 && sessions.get(idx).getUnreadMessageCount() > 0) {
			Session session = sessions.get(idx);
			session.setUnreadMessageCount(0);
			sessionDao.updateSession(session);
			for (ISessionListUpdateListener listener : copyOfListeners()) {
				listener.onSessionUpdate(session, idx);
			}
			notifyTotalUnreadMessageCountChanged();
		}
	}

	/**
	 * 发送消息后更新会话;自己发的消息不计未读
	 */
	public void updateSessionList(RawSessionData sessionData) {
		updateSession(sessionData, false);
	}

	private void loadSessions() {
		List<Session> stored = sessionDao.loadAllSessions();
		if (stored != null) {
			sessions.addAll(stored);
		}
		logger.i("load sessions:%d", sessions.size());
	}

	private void createReceiveMessageListener() {
		receiveChatMessageListener = new IReceiveChatMessageListener() {

			@Override
			public void onReceiveMessages(List<RawSessionData> sessionDatas, long timeStamp) {
				int totalBefore = getTotalUnreadMessageCount();
				for (RawSessionData sessionData : sessionDatas) {
					updateSession(sessionData, true);
				}
				if (getTotalUnreadMessageCount() != totalBefore) {
					notifyTotalUnreadMessageCountChanged();
				}
			}

			@Override
			public boolean shouldPostNotification(RawSessionData sessionData) {
				return true;
			}
		};
		LandlordApplication.getInstance().getMessageCenter().addReceiveMessageListener(receiveChatMessageListener);
	}

	/**
	 * Creates or updates the partner's session, moves it to the top and stores it. Received
	 * messages add to the unread count unless the partner's chat is open.
	 */
	private void updateSession(RawSessionData sessionData, boolean received) {
		int unread = 0;
		if (received && sessionData.getMessages() != null
				&& !sessionData.getTargetUserId().equals(talkingUserId)) {
			unread = sessionData.getMessages().size();
		}

		int idx = indexOfUser(sessionData.getTargetUserId());
		if (idx < 0) {
			Session session = new Session(sessionData);
			session.setUnreadMessageCount(unread);
			sessions.add(0, session);
			sessionDao.createSession(session);
			for (ISessionListUpdateListener listener : copyOfListeners()) {
				listener.onNewSession(session, 0);
			}
		} else {
			Session session = sessions.get(idx);
			session.update(sessionData);
			session.setUnreadMessageCount(session.getUnreadMessageCount() + unread);
			sessionDao.updateSession(session);
			if (idx != 0) {
				sessions.remove(idx);
				sessions.add(0, session);
				for (ISessionListUpdateListener listener : copyOfListeners()) {
					listener.onSessionIndexChanged(session, idx, 0);
				}
			}
			for (ISessionListUpdateListener listener : copyOfListeners()) {
				listener.onSessionUpdate(session, 0);
			}
		}
	}

	private int indexOfUser(String userId) {
		if (userId == null) {
			return -1;
		}
		for (int idx = 0; idx < sessions.size(); idx++) {
			if (userId.equals(String.valueOf(sessions.get(idx).getTargetUserId()))) {
				return idx;
			}
		}
		return -1;
	}

	private void notifyTotalUnreadMessageCountChanged() {
		int total = getTotalUnreadMessageCount();
		for (ISessionListUpdateListener listener : copyOfListeners()) {
			listener.onTotalUnreadMessageCountChanged(total);
		}
	}

	/**
	 * A copy, so a listener may add or remove listeners in its callback.
	 */
	private List<ISessionListUpdateListener> copyOfListeners() {
		return new ArrayList<ISessionListUpdateListener>(listeners.keySet());
	}
}
