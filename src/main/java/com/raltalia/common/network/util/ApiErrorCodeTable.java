/*
 * Holds a process-wide, synchronized map from API error code to message. register overwrites any
 * earlier message for a code, and unregistered codes read as a fixed unknown-error text.
 */
package com.raltalia.common.network.util;

import java.util.Hashtable;

public class ApiErrorCodeTable {
	private static Hashtable<Integer, String> table = new Hashtable<Integer, String>();
	
	public static void register(int errorCode,String errorMessage)
	{
		table.put(errorCode, errorMessage);
	}
	
	public static String getErrorMessage(int errorCode)
	{
		return table.containsKey(errorCode) ? table.get(errorCode) : "未知错误";
	}
}
