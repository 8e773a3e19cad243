/*
 * Runs the application's initUserData whenever a broadcast reaches this receiver, rebuilding
 * user-scoped managers and the message service.
 */
package com.raltalia.landlord.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LandlordApplication.getInstance().initUserData();
	}
}
