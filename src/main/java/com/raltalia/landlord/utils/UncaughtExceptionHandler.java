/*
 * Logs each uncaught exception with its thread, then passes it on to the default handler captured
 * at construction.
 */
package com.raltalia.landlord.utils;

import com.raltalia.common.utils.Logger;

/**
 * 全局异常捕获
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static Logger logger = new Logger(UncaughtExceptionHandler.class);
	
	private Thread.UncaughtExceptionHandler defaultHandler;

	//构造方法，初始化一些值
	public UncaughtExceptionHandler() { 
		// Read once here; when it is null, uncaught exceptions are only logged.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); 
	 }
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		logger.e("运行异常:%s, thread:%s", throwable.toString(), thread.toString());
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}
}
