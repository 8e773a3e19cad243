/*
 * Marks an unusable response; whatever message or cause it is built with, getMessage returns the
 * same fixed server-error text.
 */
package com.raltalia.common.network.exception;

public class InvalidateResponseException extends RequestException {
	public InvalidateResponseException(String message)
	{
		super(message);
	}
	
	public InvalidateResponseException(Exception e)
	{
		super(e);
	}
	
	@Override
	public String getMessage() {
		return "返回数据错误,服务器异常";
	}
}
