/*
 * Sends the three device-token operations to the server (upload the bare token, bind it to a user,
 * unbind it) through the application's HTTP engine and reports each success to one listener. Every
 * operation first cancels all requests still held here, so starting one supersedes any earlier
 * pending one. Failures are only printed, and the listener is not told about them.
 */
package com.raltalia.landlord.push;

import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;

public class PushTokenBinder{
    /**
     * Package-private; PushManager2 implements it to move its cached token state forward.
     */
    interface PushTokenBinderListener {
	void onTokenBinderUploadTokenSuccess();

	void onTokenBinderBindTokenSuccess();

	void onTokenBinderUnbindSuccess();
    }

    private Logger logger = new Logger(PushTokenBinder.class);
    /**
     * May be null; each notify method checks it before calling.
     */
    private PushTokenBinderListener listener;
    private HttpRequest uploadDeviceTokenRequest;
    private HttpRequest bindUserAndTokenRequest;
    private HttpRequest unbindTokenRequest;

    public PushTokenBinderListener getListener() {
	return listener;
    }

    public void setListener(PushTokenBinderListener listener) {
	this.listener = listener;
    }

    public void uploadToken(String token) {
	logger.i("uploadToken:" + token);
	System.out.println("push:uploadToken");
	// Cancels any pending bind or unbind before this upload is submitted.
	cancelProcess();

	uploadDeviceTokenRequest = RequestFactory.createUploadTokenRequest(token);
	// The handler is attached before submitting, so its callbacks are in place when the response
	// arrives.
	uploadDeviceTokenRequest.setResponseHandler(new ApiResponseHandler() {
	    @Override
	    public void onSuccess(Object product) {
		super.onSuccess(product);
		notifyUploadTokenSuccess();
		System.out.println("data:跟新token成功!");
	    }

	    @Override
	    public void onFailure(Exception error) {
		super.onFailure(error);
		System.out.println("data:跟新token失败!"+error.getMessage());
	    }
	});
	LandlordApplication.getInstance().getHttpEngine()
		.submitRequest(uploadDeviceTokenRequest);
    }

    /**
     * userId becomes part of the request path, and RequestFactory reads the current user's ticket,
     * so a user must be logged in when this is called.
     */
    public void bindUserAndTokend(long userId, String token) {
	logger.i("bindUserAndTokend:" + userId + "," + token);
	cancelProcess();

	bindUserAndTokenRequest = RequestFactory.createBindUserAndTokenRequest(
		token,userId);
	bindUserAndTokenRequest.setResponseHandler(new ApiResponseHandler() {
	    @Override
	    public void onSuccess(Object product) {
		super.onSuccess(product);
		notifyBindTokenSuccess();
		System.out.println("data:push绑定用户成功!");
	    }

	    @Override
	    public void onFailure(Exception error) {
		super.onFailure(error);
		System.out.println("data:push绑定用户失败!");
	    }
	});
	LandlordApplication.getInstance().getHttpEngine()
		.submitRequest(bindUserAndTokenRequest);
    }

    public void unbindToken(String token) {
	logger.i("unbindToken:" + token);
	cancelProcess();

	unbindTokenRequest = RequestFactory.createUnbindTokenRequest(token);
	unbindTokenRequest.setResponseHandler(new ApiResponseHandler() {
	    @Override
	    public void onSuccess(Object product) {
		super.onSuccess(product);
		notifyUnbindTokenSuccess();
		System.out.println("data:解绑定用户成功!");
	    }

	    @Override
	    public void onFailure(Exception error) {
		super.onFailure(error);
		System.out.println("data:解绑定用户失败!"+error.getMessage());
	    }
	});
	LandlordApplication.getInstance().getHttpEngine()
		.submitRequest(unbindTokenRequest);
    }

    /**
     * Cancels each held request and clears its field, so a second call finds nothing left to
     * cancel.
     */
    public void cancelProcess() {
	logger.i("cancelProcess");
	if (uploadDeviceTokenRequest != null) {
	    uploadDeviceTokenRequest.cancel();
	    uploadDeviceTokenRequest = null;
	}
	if (bindUserAndTokenRequest != null) {
	    bindUserAndTokenRequest.cancel();
	    bindUserAndTokenRequest = null;
	}
	if (unbindTokenRequest != null) {
	    unbindTokenRequest.cancel();
	    unbindTokenRequest = null;
	}
    }

    /**
     * Reached only from the upload handler's onSuccess.
     */
    private void notifyUploadTokenSuccess() {
	logger.i("notifyUploadTokenSuccess");
	if (getListener() != null)
	    getListener().onTokenBinderUploadTokenSuccess();
    }

    private void notifyBindTokenSuccess() {
	logger.i("notifyBindTokenSuccess");
	if (getListener() != null)
	    getListener().onTokenBinderBindTokenSuccess();
    }

    private void notifyUnbindTokenSuccess() {
	logger.i("notifyUnbindTokenSuccess");
	if (getListener() != null)
	    getListener().onTokenBinderUnbindSuccess();
    }

}
