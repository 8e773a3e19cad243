// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not on Maven Central), for local
// runs and tests. Like the SDK it talks to the app only through the app's own receiver, declared
// in the manifest for the action "com.igexin.sdk.action.<PUSH_APPID>" (PUSH_APPID: meta-data of
// the application): initialize hands it the client id, sendPayload a transparent message.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFERENCES = "igexin_stand_in";
    private static final String KEY_CLIENT_ID = "clientid";

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private PushManager() {
    }

    /**
     * Starts the push service for this app: the app's receiver gets the client id of this
     * install. The id is made on the first run and kept (the SDK gets it from its servers).
     */
    public void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String clientId = preferences.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("action", PushConsts.GET_CLIENTID);
        bundle.putString("clientid", clientId);
        deliver(appContext, bundle);
    }

    /**
     * Stand-in only, what the push cloud does when a transparent message for this app arrives:
     * hands its payload to the app's receiver. Returns false when the app declares no PUSH_APPID.
     */
    public boolean sendPayload(Context context, byte[] payload) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", PushConsts.GET_MSG_DATA);
        bundle.putByteArray("payload", payload);
        return deliver(context.getApplicationContext(), bundle);
    }

    private boolean deliver(Context context, Bundle bundle) {
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        if (appId == null) {
            Log.w(TAG, "no meta-data PUSH_APPID in the manifest, nothing delivered");
            return false;
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
        return true;
    }
}
