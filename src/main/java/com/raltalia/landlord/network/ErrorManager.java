/*
 * Sets up app-wide handling of failed requests: creating the single instance registers user-facing
 * messages for numeric error codes in ApiErrorCodeTable and adds a failure interceptor to
 * ResponseHandler. The interceptor acts only on an ApiErrorException with code 1002, by logging
 * the user out. A shared flag turns interception off while that logout runs.
 */
package com.raltalia.landlord.network;

import com.raltalia.common.network.ResponseHandler;
import com.raltalia.common.network.exception.ApiErrorException;
import com.raltalia.common.network.exception.RequestException;
import com.raltalia.common.network.util.ApiErrorCodeTable;
import com.raltalia.common.network.util.ResponseExceptionInterceptor;
import com.raltalia.landlord.app.LandlordApplication;

public class ErrorManager {
	
	private static ErrorManager sManager;
	
	private boolean handleException = true;
	
	public static ErrorManager getInstance() {
		if (sManager == null) {
			sManager = new ErrorManager();
		}
		return sManager;
	}
	
	/**
	 * Registration is a side effect of construction, so no codes or interceptor exist until
	 * getInstance is first called.
	 */
	private ErrorManager() {
		setupErrorCodeTable();
		setupErrorInterceptor();
	}
	
	private void setupErrorCodeTable() {
		ApiErrorCodeTable.register(400, "网络请求发生错误");
		ApiErrorCodeTable.register(500, "服务器拥堵,请稍候再试");
		ApiErrorCodeTable.register(1001, "账号或者密码错误,请重新填写");
        ApiErrorCodeTable.register(1002, "登录信息失效，请重新登陆");
		ApiErrorCodeTable.register(2001, "订单处理失败");
		ApiErrorCodeTable.register(2002, "订单已被处理");
		ApiErrorCodeTable.register(2003, "订单不存在");
	}
	
	private void setupErrorInterceptor() {
		ResponseHandler.addFailureInterceptor(new ResponseExceptionInterceptor() {

			@Override
			public void handleException(RequestException e) {
				if (e instanceof ApiErrorException) {
					ApiErrorException error = (ApiErrorException) e;
					if (error.getErrorCode() == 1002) {
						// 登出期间暂停拦截，避免重复处理
						handleException = false;
						LandlordApplication.getInstance().logout();
						handleException = true;
					}
				}
			}

			@Override
			public boolean shouldHandleException(RequestException e) {
				return handleException;
			}
		});
	}
}
