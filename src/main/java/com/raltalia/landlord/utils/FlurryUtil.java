/*
 * Wraps Flurry analytics. startSession enables logging and uncaught-exception capture before
 * opening a session, and endSession closes it. logEvent tags each event with the current user's id
 * and a timestamp.
 */
package com.raltalia.landlord.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.raltalia.landlord.app.LandlordApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlurryUtil {

	// api_Key
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public static void startSession(Context context) {
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(context, FLURRY_API_KEY);
	}

	public static void endSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {

		// A null map is replaced so the puts below work; a caller's non-null map is modified in
		// place.
		if (parameters == null) {
			parameters = new HashMap<String, String>();
		}
		if (LandlordApplication.getInstance().getUserManager().getUser() != null) {
			parameters.put("uid", LandlordApplication.getInstance().getUserManager().getUser().getUserId());
		}
		// Epoch milliseconds at logging time.
		parameters.put("tm", String.valueOf(new Date().getTime()));

		// The true flag logs the event as a timed event.
		FlurryAgent.logEvent(eventId, parameters, true);
	}

}
