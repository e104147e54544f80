/*
 * Formats a date either as the day alone or with 24-hour time, creating a new SimpleDateFormat on
 * each call.
 */
package com.jalvirex.adf.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具
 */
public class Utilities {

	public static String parseDateTimeToString(Date date, boolean withTime) {
		return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(date);
	}
}
