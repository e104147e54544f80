/*
 * Writes info-level messages to the Android log, either under the fixed tag "adf" or under the
 * given class's simple name, optionally with a throwable.
 */
package com.jalvirex.adf.log;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

	private static final String TAG = "adf";

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void info(Class<?> clazz, String message) {
		Log.i(clazz.getSimpleName(), message);
	}

	public static void info(Class<?> clazz, String message, Throwable e) {
		Log.i(clazz.getSimpleName(), message, e);
	}
}
