package com.raltalia.landlord.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.messagecenter.MessageCenter;

/**
 * 消息服务：登录后在后台运行消息中心(接收、发送消息,更新房源列表)
 */
public class MessageService extends Service {
	private static Logger logger = new Logger(MessageService.class);

	/**
	 * The center this service started. Logout drops the application's center, so onDestroy stops
	 * this one rather than asking the application, which would build a new one.
	 */
	private MessageCenter messageCenter;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.i("onCreate");
		// The center works on the user's database and ticket: without a user there is nothing to
		// run, e.g. when the system restarts the service after a logout.
		if (LandlordApplication.getInstance().getUserManager().getUser() == null) {
			stopSelf();
			return;
		}
		messageCenter = LandlordApplication.getInstance().getMessageCenter();
		messageCenter.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.i("onDestroy");
		if (messageCenter != null) {
			messageCenter.stop();
			messageCenter = null;
		}
	}
}
