package com.raltalia.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device identity for the API's client_info, which is built as JSON by hand: values must not
 * hold '"'.
 */
public class DeviceUtil {

	/**
	 * The IMEI, or ANDROID_ID when it cannot be read (no permission, or Android 10 and later).
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = manager.getDeviceId();
		} catch (SecurityException e) {
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	public static String getDeviceModel() {
		return Build.MODEL.replace("\"", "");
	}
}
