package com.raltalia.common.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Logcat output under one tag. Messages are printf-style format strings; they are formatted only
 * when arguments are given, so plain text holding '%' is printed as it is.
 */
public class Logger {
	private String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public Logger(Class<?> clazz) {
		this(clazz.getSimpleName());
	}

	public void i(String format, Object... args) {
		Log.i(tag, format(format, args));
	}

	public void e(String format, Object... args) {
		Log.e(tag, format(format, args));
	}

	/**
	 * A format that does not fit its arguments is printed unformatted, followed by the arguments.
	 */
	private static String format(String format, Object... args) {
		if (args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return format + " " + Arrays.toString(args);
		}
	}
}
