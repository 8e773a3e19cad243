/*
 * Base checked exception for the request errors in this package. getLocalizedMessage defers to
 * getMessage so subclass overrides apply, and toString appends the cause and its stack frames,
 * each on its own CRLF-terminated line.
 */
package com.raltalia.common.network.exception;

public class RequestException extends Exception {
	public RequestException(){}
	
	public RequestException(String message)
	{
		super(message);
	}
	
	public RequestException(Throwable t)
	{
		super(t);
	}
	
	@Override
	public String getLocalizedMessage() {
		
		return  getMessage();
	}
	
	@Override
	public String toString() {
		StringBuilder tmp = new StringBuilder();
		tmp.append(super.toString()).append("\r\n");
		
		
		if(getCause() != null)
		{
			tmp.append(getCause().toString()).append("\r\n");
			
			for(StackTraceElement e : getCause().getStackTrace())
			{
				tmp.append(e).append("\r\n");
			}
		}
		
		return tmp.toString();
	}
}
