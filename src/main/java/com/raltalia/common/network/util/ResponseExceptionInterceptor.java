/*
 * Lets a caller check each RequestException with shouldHandleException and process it with
 * handleException.
 */
package com.raltalia.common.network.util;

import com.raltalia.common.network.exception.RequestException;

public interface ResponseExceptionInterceptor {
	public boolean shouldHandleException(RequestException e);
	public void handleException(RequestException e);
}
