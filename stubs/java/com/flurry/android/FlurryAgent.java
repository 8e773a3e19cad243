// Stand-in for Flurry analytics' com.flurry.android.FlurryAgent (the Maven Central builds lack the
// calls the app makes): sessions and events go to the Android log instead of Flurry's servers.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled = false;
    private static boolean captureUncaughtExceptions = false;
    private static String apiKey;
    /** Contexts with a session open; the session lasts while one is open. */
    private static int openSessions = 0;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Logs uncaught exceptions before the handler in place before handles them.
     */
    public static synchronized void setCaptureUncaughtExceptions(boolean capture) {
        if (capture && !captureUncaughtExceptions) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    if (captureUncaughtExceptions) {
                        Log.e(TAG, "uncaught exception in " + thread.getName(), throwable);
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
        captureUncaughtExceptions = capture;
    }

    public static synchronized void onStartSession(Context context, String key) {
        apiKey = key;
        openSessions++;
        log("session of " + apiKey + " started by " + context.getClass().getSimpleName() + " (" + openSessions + " open)");
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
        log("session ended by " + context.getClass().getSimpleName() + " (" + openSessions + " open)");
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        log("event " + eventId + (timed ? " (timed) " : " ") + parameters);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
