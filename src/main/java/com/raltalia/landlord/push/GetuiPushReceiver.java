package com.raltalia.landlord.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;

import java.nio.charset.Charset;

/**
 * 个推的消息接收器
 *
 * The push SDK hands the app its client id and the transparent messages through this receiver,
 * declared in the manifest for the action com.igexin.sdk.action.<PUSH_APPID>. Both go on to
 * PushManager2: the client id is the device token it uploads and binds to the user, a payload
 * is the push content it handles.
 */
public class GetuiPushReceiver extends BroadcastReceiver {
	private static Logger logger = new Logger(GetuiPushReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		switch (bundle.getInt("action")) {
		case PushConsts.GET_MSG_DATA:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				LandlordApplication.getInstance().getPushManager()
						.handlePushContent(new String(payload, Charset.forName("UTF-8")));
			}
			break;
		case PushConsts.GET_CLIENTID:
			String clientId = bundle.getString("clientid");
			logger.i("client id:%s", clientId);
			LandlordApplication.getInstance().getPushManager().setDeviceToken(clientId);
			break;
		default:
			break;
		}
	}
}
