/*
 * Keeps the device push token and its server binding state in step with the logged-in user,
 * persisting both in a private SharedPreferences file. The constructor loads the cached pair,
 * registers listeners on the token binder and the user manager, then reconciles. Reconciliation
 * binds the token while a user is present and the state is not bound, unbinds while logged out but
 * bound, and otherwise re-uploads the bare token while logged out. Binder success callbacks
 * advance the cached state, while login and logout events send bind and unbind directly. Incoming
 * push content is passed to the data handler.
 */
package com.raltalia.landlord.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.manager.LocalUserManager;

public class PushManager2 {
    private Logger logger = new Logger(PushManager2.class);

    private static final String PUSH_TOKEN_CACHED_KEY = "push_token_cached_key";
    private static final String PUSH_TOKEN_STATE_CACHED_KEY = "push_token_state_cached_key";
    private static final String PUSH_TOKEND_CACHE_PREFERENCE_NAME = "push_manager_cache";
    /**
     * Persisted by ordinal, so reordering or inserting constants changes what already-cached
     * integers mean.
     */
    private enum PushTokenState {
	PushTokenStateWaitingUpload, // 等待上传
	PushTokenStateUploaded, // token已上传
	PushTokenStateUnBinded, // token已解绑
	PushTokenStateBinded, // token已绑定
    }

    private Context context;
    private String deviceToken = null;
    private PushTokenState tokenState = PushTokenState.PushTokenStateWaitingUpload;
    private PushDataHandler dataHandler = new PushDataHandler();
    private PushTokenBinder tokenBinder;
    private AccountManagerListenerImpl accountListenerImpl = new AccountManagerListenerImpl();

    public PushManager2(Context context) {
	this.context = context;

	// 读取缓存的token和tokenState
	loadCache();
	// 添加监听
	setupListener();

	// Runs last so it acts on the cached token and state, and so the binder already has its
	// listener when a response comes back.
	updateTokenState();
    }


    public Context getContext() {
	return context;
    }

    public String getDeviceToken() {
	return deviceToken;
    }

    /**
     * A token equal to the current one (ignoring case) only reconciles. A new or cleared token is
     * cached and resets the state to waiting upload before reconciling. Clearing the token makes
     * reconciliation do nothing, since each of its branches needs a token.
     */
    public void setDeviceToken(String deviceToken) {
	if (this.deviceToken == null && deviceToken == null)
	    return;

	if (this.deviceToken != null && deviceToken != null
		&& this.deviceToken.equalsIgnoreCase(deviceToken)) {
	    updateTokenState();
	} else {
	    this.deviceToken = deviceToken;
	    cacheToken(deviceToken);
	    setTokenState(PushTokenState.PushTokenStateWaitingUpload);
	    updateTokenState();
	}
    }

    private PushTokenState getTokenState() {
	return tokenState;
    }

    /**
     * Skips the write when the state is unchanged, so preferences are touched only on real
     * transitions.
     */
    private void setTokenState(PushTokenState tokenState) {
	if (this.tokenState == tokenState)
	    return;

	this.tokenState = tokenState;

	cacheTokenState(tokenState);
    }

    /**
     * Created lazily, but setupListener calls this in the constructor, so the tokenBinder field is
     * non-null by the time the listener classes use it directly.
     */
    public PushTokenBinder getTokenBinder() {
	if (tokenBinder == null) {
	    tokenBinder = new PushTokenBinder();
	}
	return tokenBinder;
    }

    public void handlePushContent(String content) {
	logger.i("received push content:%s", content);
	dataHandler.handleData(content);
    }

    /**
     * 判断是否需要更新token状态
     */
    private void updateTokenState() {
	System.out.println("push:token=" + deviceToken);
	System.out.println("push:tokenState=" + tokenState);
	// Example: with a cached token, a logged-in user and state Uploaded, the token is bound to the
	// user's id. Long.parseLong throws NumberFormatException if the id string is not numeric.
	if (deviceToken != null && LandlordApplication.getInstance().getUserManager().getUser() != null && tokenState != PushTokenState.PushTokenStateBinded) {
	    getTokenBinder().bindUserAndTokend(Long.parseLong(LandlordApplication.getInstance().getUserManager().getUser().getUserId()), deviceToken);
	} else if (deviceToken != null && LandlordApplication.getInstance().getUserManager().getUser() == null && tokenState == PushTokenState.PushTokenStateBinded) {
		getTokenBinder().unbindToken(deviceToken);
	} else if (deviceToken != null && LandlordApplication.getInstance().getUserManager().getUser() == null) {
		getTokenBinder().uploadToken(deviceToken);
	}
    }

    private void loadCache() {
	SharedPreferences settings = context.getSharedPreferences(
		PUSH_TOKEND_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
	deviceToken = settings.getString(PUSH_TOKEN_CACHED_KEY, null);
	// The stored int indexes values(); when nothing is cached the default is ordinal 0, waiting
	// upload.
	tokenState = PushTokenState.values()[settings.getInt(
		PUSH_TOKEN_STATE_CACHED_KEY,
		PushTokenState.PushTokenStateWaitingUpload.ordinal())];
	logger.i("cached device token:%s", deviceToken);
	logger.i("cached device token state:%s", tokenState.name());
    }

    private void cacheToken(String token) {
	SharedPreferences settings = context.getSharedPreferences(
		PUSH_TOKEND_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	editor.putString(PUSH_TOKEN_CACHED_KEY, token);
	// commit writes synchronously and blocks the calling thread until the value is stored.
	editor.commit();
    }

    private void cacheTokenState(PushTokenState tokenState) {
	SharedPreferences settings = context.getSharedPreferences(
		PUSH_TOKEND_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	editor.putInt(PUSH_TOKEN_STATE_CACHED_KEY, tokenState.ordinal());
	editor.commit();
    }

    private void setupListener() {
	getTokenBinder().setListener(new PushBinderListenerImpl());
	LandlordApplication.getInstance().getUserManager().addListener(accountListenerImpl);
    }

    /**
     * Login and logout bypass updateTokenState's state check, so a bind is sent on every login
     * even when the state is already Binded.
     */
    private class AccountManagerListenerImpl implements LocalUserManager.AccountManagerListener {

	@Override
	public void onUserLogedin() {
	    logger.i("onUserLogedin");
	    if (getDeviceToken() != null)
		tokenBinder.bindUserAndTokend(
			Long.parseLong(LandlordApplication.getInstance().getUserManager().getUser().getUserId()),
			getDeviceToken());
	}

	@Override
	public void onUserLogedout() {
	    logger.i("onUserLogedout");
	    if (getDeviceToken() != null)
		tokenBinder.unbindToken(getDeviceToken());
	}
    }

    /**
     * Only successes change the state; a failure keeps the earlier state, so the next
     * reconciliation sends the same request again.
     */
    private class PushBinderListenerImpl implements PushTokenBinder.PushTokenBinderListener {

	@Override
	public void onTokenBinderUploadTokenSuccess() {
	    logger.i("onTokenBinderUploadTokenSuccess");
	    setTokenState(PushTokenState.PushTokenStateUploaded);
	}

	@Override
	public void onTokenBinderBindTokenSuccess() {
	    logger.i("onTokenBinderBindTokenSuccess");
	    setTokenState(PushTokenState.PushTokenStateBinded);
	}

	@Override
	public void onTokenBinderUnbindSuccess() {
	    logger.i("onTokenBinderUnbindSuccess");
	    setTokenState(PushTokenState.PushTokenStateUnBinded);
	}

    }

}
