/*
 * Wraps a connection failure and picks a user-facing message from the type of its cause, falling
 * back to the default message.
 */
package com.raltalia.common.network.exception;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ConnectionException extends RequestException {
	public ConnectionException(Exception e)
	{
		super(e);
	}
	
	@Override
	public String getMessage() {
		if(getCause() != null)
		{
			// This must come before the IOException check, because SocketTimeoutException is a
			// subclass of IOException and would otherwise get the generic text.
			if(getCause() instanceof SocketTimeoutException)
				return "网络连接超时";
			
			if(getCause() instanceof IOException)
				return "网络连接失败,请稍候再试";
		}
		
		return super.getMessage();
	}
}
