/*
 * Builds and posts the app's system notifications for order counts, single orders, accepted
 * orders, chat messages, advertisements and expired logins, and cancels them. Each post method
 * fills in a Notification and attaches a PendingIntent that opens the target activity. It applies
 * the title and text through setLatestEventInfo, then calls playSoundAndShake and
 * postNotification, which both read the current Setting. Each kind has a fixed id, so a new post
 * of the same kind replaces the earlier one, and the clear methods cancel by those ids.
 */
package com.raltalia.landlord.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.beans.Setting;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.pages.login.TabLoginManagerActivity;
import com.raltalia.landlord.push.activity.OrderDetailPushNotificationHandleActivity;
import com.raltalia.landlord.ui.WebViewActivity;

import java.util.List;

/**
 * 手机通知管理类
 * 
 */
public class NotificationManager {

	/**
	 * Most post methods also use these ids as PendingIntent request codes, which keeps each kind's
	 * intent separate.
	 */
	public static final int MESSAGE_NOTIFICATION_ID = 1000001;

	public static final int RECEIVE_ORDER_NOTIFICATION_ID = 1000002;

	public static final int ORDER_COUNT_NOTIFICATION_ID = 1000003;
	
	public static final int MESDSAGE_ADVERTISEMENT_NOTIFICATION_ID = 1000004;
	
	public static final int TICKET_EXPIRED_NOTIFICATION_ID = 1000005;
	public static final int ORDER_NOTIFICATION_ID = 1000006;

	private static Logger logger = new Logger(NotificationManager.class);

	private Context context;
	/**
	 * The platform service is fully qualified because this class has the same simple name.
	 */
	private android.app.NotificationManager notificationManager;

	public NotificationManager(Context context) {
		this.context = context;
		// System services come from the constructor's context, while intents are built with
		// LandlordApplication.getContext().
		notificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 推送新订单提示条数
	 * 
	 * @param ordersCount
	 */
	public void postNewOrderCountNotification(int ordersCount) {
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.new_msg_icon;
		notification.when = System.currentTimeMillis();
		// The badge number and ticker both use the count; 3 gives the ticker "3条待确认订单".
		notification.number = ordersCount;
		notification.tickerText = ordersCount + "条待确认订单";

		Intent i = new Intent(LandlordApplication.getContext(),
				TabHostActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		// TabHostActivity receives state_flag 2 here; the accepted-order and chat notifications
		// pass 1 and 3.
		i.putExtra("state_flag", 2);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so the new
		// extras take effect.
		PendingIntent contentIntent = PendingIntent.getActivity(
				LandlordApplication.getContext(), ORDER_COUNT_NOTIFICATION_ID,
				i, PendingIntent.FLAG_CANCEL_CURRENT);

		setLatestEventInfo(notification, LandlordApplication.getContext(),
				LandlordApplication.getContext().getString(R.string.app_name),
				ordersCount + "条待确认订单", contentIntent);

		playSoundAndShake(notification);
		postNotification(ORDER_COUNT_NOTIFICATION_ID, notification);
	}
	/**推送新订单*/
	public void postNewOrderNotification(String title,String oId){
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.new_msg_icon;
		notification.when = System.currentTimeMillis();
		
		Intent i = new Intent(LandlordApplication.getContext(),
				OrderDetailPushNotificationHandleActivity.class);
		// The order id travels in a static field of the activity, not in an intent extra, so each
		// new post sets the id that a tap will open.
		OrderDetailPushNotificationHandleActivity.oId = oId;
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = PendingIntent.getActivity(
				LandlordApplication.getContext(), ORDER_NOTIFICATION_ID,
				i, PendingIntent.FLAG_CANCEL_CURRENT);

		setLatestEventInfo(notification,
				LandlordApplication.getContext(),
				LandlordApplication.getContext().getString(R.string.app_name),
				title, contentIntent);

		playSoundAndShake(notification);
		postNotification(ORDER_NOTIFICATION_ID, notification);
	}
	/**
	 * 推送新接受的订单通知
	 * 
	 * @param title
	 *            通知内容
	 */
	public void postNewReceiveOrderNotification(String title) {
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.new_msg_icon;

		notification.when = System.currentTimeMillis();

		Intent i = new Intent(LandlordApplication.getContext(),
				TabHostActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.putExtra("state_flag", 1);
		PendingIntent contentIntent = PendingIntent.getActivity(
				LandlordApplication.getContext(),
				RECEIVE_ORDER_NOTIFICATION_ID, i,
				PendingIntent.FLAG_CANCEL_CURRENT);

		setLatestEventInfo(notification,
				LandlordApplication.getContext(),
				LandlordApplication.getContext().getString(R.string.app_name),
				title, contentIntent);

		playSoundAndShake(notification);
		postNotification(RECEIVE_ORDER_NOTIFICATION_ID, notification);
	}

	/**
	 * 推送新消息通知
	 * 
	 * @param sessions
	 */
	@SuppressLint("NewApi")
	public void postNewMessageNotification(List<RawSessionData> sessions) {
		// The counts cover only this batch; sessions holding 2 and 1 messages give newUserCount 2
		// and newMessageCount 3.
		int newUserCount = sessions.size();
		int newMessageCount = 0;
		for (RawSessionData session : sessions) {
			newMessageCount += session.getMessages().size();
		}

		int totalUnreadMessages = LandlordApplication.getInstance()
				.getSessionManager().getTotalUnreadMessageCount();
		int totalUnreadUser = LandlordApplication.getInstance()
				.getSessionManager().getTotalUnreadMessageUserCount();

		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.new_msg_icon;
		notification.when = System.currentTimeMillis();
		// The badge shows total unread messages across all sessions, not just this batch.
		notification.number = LandlordApplication.getInstance()
				.getSessionManager().getTotalUnreadMessageCount();

		// The single-user ticker reads sessions.get(0), so the list must hold at least one
		// session.
		if (newUserCount > 1) {
			notification.tickerText = newUserCount + "个用户发来" + newMessageCount
					+ "条消息";
		} else {
			notification.tickerText = sessions.get(0).getTargetUserName() + "发来"
					+ newMessageCount + "条消息";
		}

		PendingIntent pendingIntent = null;
		// Without a stored message-notification session, the tap opens only the tab host. With
		// one, getActivities opens the tab host with ChattingActivity on top, holding that
		// session, so going back from chat lands on the tab host; @SuppressLint covers
		// getActivities.
		if (LandlordApplication.getMessageNotification() == null) {
			Intent i = new Intent(LandlordApplication.getContext(),
					TabHostActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.putExtra("state_flag", 3);
			pendingIntent = PendingIntent.getActivity(
					LandlordApplication.getContext(), MESSAGE_NOTIFICATION_ID, i,
					PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			Intent i1 = new Intent(LandlordApplication.getContext(),
					TabHostActivity.class);
			i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i1.addCategory(Intent.CATEGORY_LAUNCHER);
			i1.putExtra("state_flag", 3);
			Intent i2 = new Intent(LandlordApplication.getContext(),
					ChattingActivity.class);
			i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i2.addCategory(Intent.CATEGORY_LAUNCHER);
			i2.putExtra("session_data", LandlordApplication.getMessageNotification());
			pendingIntent = PendingIntent.getActivities(
					LandlordApplication.getContext(),
					MESSAGE_NOTIFICATION_ID,new Intent[]{i1,i2},
					PendingIntent.FLAG_CANCEL_CURRENT);
		}

		// One unread user with one message: the title is "name发来1条消息" and the text is the latest
		// content, or empty if no session is found. One user with several messages: the title is
		// the name and the text is "发来N条消息". Otherwise the title is the app name, and 2 users with
		// 5 messages give "2个用户发来5条消息".
		if (totalUnreadUser == 1) {
			// The user id and name come from the first session in this batch, while the counts
			// come from the session manager.
			String userId = sessions.get(0).getTargetUserId();
			Session session = LandlordApplication.getInstance()
					.getSessionManager().getSessionOfUser(userId);
			if (totalUnreadMessages == 1) {
				String latestMessageContent = "";
				if (session != null) {
					latestMessageContent = session.getMessageContent();
				}
				setLatestEventInfo(notification,
						LandlordApplication.getContext(), sessions.get(0)
								.getTargetUserName()
								+ "发来"
								+ totalUnreadMessages
								+ "条消息", latestMessageContent, pendingIntent);
			} else {
				setLatestEventInfo(notification,
						LandlordApplication.getContext(), sessions.get(0)
								.getTargetUserName(), "发来"
								+ totalUnreadMessages + "条消息", pendingIntent);
			}
		} else {

			setLatestEventInfo(notification,
					LandlordApplication.getContext(), LandlordApplication
							.getContext().getString(R.string.app_name),
					totalUnreadUser + "个用户发来" + totalUnreadMessages + "条消息",
					pendingIntent);
		}

		playSoundAndShake(notification);
		postNotification(MESSAGE_NOTIFICATION_ID, notification);
	}
	
	/**
	 * 推送广告通知
	 * 
	 * @param title
	 * @param content
	 * @param adTitle
	 * @param adLinkUrl
	 */
	public void postNewAdvertisementNofification(String title,String content,String adTitle,String adLinkUrl){
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.logo;
		notification.when = System.currentTimeMillis();
		// The advertisement badge is fixed at 1, whatever the number of ads.
		notification.number = 1;
		notification.tickerText = title;
		//设置intent
		Intent intent = new Intent(LandlordApplication.getContext(),
				WebViewActivity.class);
		intent.putExtra("extra_title", adTitle);
		intent.putExtra("extra_url", adLinkUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 with FLAG_UPDATE_CURRENT: an existing matching PendingIntent takes this
		// ad's title and URL extras.
		PendingIntent contentIntent = PendingIntent.getActivity(
				LandlordApplication.getContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		setLatestEventInfo(notification, LandlordApplication.getContext(),
				title, content, contentIntent);
		
		playSoundAndShake(notification);
		postNotification(MESDSAGE_ADVERTISEMENT_NOTIFICATION_ID, notification);
	}
	
	/**推送登录信息过期通知*/
	public void postLoginTicketExpiredNotification(){
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.new_msg_icon;
		notification.when = System.currentTimeMillis();
		notification.tickerText = "您的登录信息已过期,请重新登录";
		//设置intent
		Intent intent = new Intent(LandlordApplication.getContext(),
				TabLoginManagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code here is the app-name string resource id, with FLAG_UPDATE_CURRENT
		// keeping one PendingIntent that is refreshed on each post.
		PendingIntent pendingIntent = PendingIntent.getActivity(LandlordApplication.getContext(), R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		setLatestEventInfo(notification, LandlordApplication.getContext(), LandlordApplication.getContext().getString(R.string.app_name), "您的登录信息已过期,请重新登录", pendingIntent);
		playSoundAndShake(notification);
		postNotification(TICKET_EXPIRED_NOTIFICATION_ID, notification);
	}

	/**
	 * 消除聊天消息通知
	 */
	public void clearChatMessageNotification() {
		notificationManager.cancel(MESSAGE_NOTIFICATION_ID);
	}

	/**
	 * 消除接受订单通知
	 */
	public void clearReceiveOrderNotification() {
		notificationManager.cancel(RECEIVE_ORDER_NOTIFICATION_ID);
	}

	/**
	 * 消除订单数量通知
	 */
	public void clearOrderCountNotification() {
		notificationManager.cancel(ORDER_COUNT_NOTIFICATION_ID);
	}
	
	/**删除订单推送*/
	public void clearOrderNotification(){
		notificationManager.cancel(ORDER_NOTIFICATION_ID);
	}
	/**清除登录信息过期推送*/
	public void clearLoginTicketExpiredNotification(){
		notificationManager.cancel(TICKET_EXPIRED_NOTIFICATION_ID);
	}

	/**
	 * 消除所有通知
	 */
	public void clearAllNotifications() {
		// All six notification ids are cancelled, including the advertisement id, which has no
		// clear method of its own.
		notificationManager.cancel(MESSAGE_NOTIFICATION_ID);
		notificationManager.cancel(RECEIVE_ORDER_NOTIFICATION_ID);
		notificationManager.cancel(ORDER_NOTIFICATION_ID);
		notificationManager.cancel(ORDER_COUNT_NOTIFICATION_ID);
		notificationManager.cancel(MESDSAGE_ADVERTISEMENT_NOTIFICATION_ID);
		notificationManager.cancel(TICKET_EXPIRED_NOTIFICATION_ID);
	}

	/**
	 * Vibration fires right away, while the notification is still being built, and only when
	 * notifications are switched on, as postNotification checks afterwards.
	 */
	private void playSoundAndShake(Notification notification) {
		Setting setting = LandlordApplication.getInstance().getSettingManager()
				.getSetState();
		if (setting.isEnableSound()) {
			notification.sound = Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.application_definedsounds);
		}
		if (setting.isEnableShake() && setting.isEnableNotification()) {
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
		}
	}

	/**
	 * What Notification.setLatestEventInfo, gone from the SDK, did: a builder adopts the
	 * notification, sets the title, text and intent, and builds them into it.
	 */
	private static void setLatestEventInfo(Notification notification, Context context,
			CharSequence title, CharSequence text, PendingIntent intent) {
		Notification.Builder.recoverBuilder(context, notification).setContentTitle(title)
				.setContentText(text).setContentIntent(intent).build();
	}

	private void postNotification(int id, Notification notification) {
		Setting setting = LandlordApplication.getInstance().getSettingManager()
				.getSetState();
		// The id is cancelled first, so the old notification of this kind goes away even when
		// notifications are disabled. When they are enabled, the new one is posted under the same
		// id.
		notificationManager.cancel(id);
		if (setting.isEnableNotification()) {
			notificationManager.notify(id, notification);
		}
	}
}
