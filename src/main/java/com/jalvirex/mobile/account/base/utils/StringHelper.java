/*
 * Null, empty and whitespace-only strings such as "  " all count as empty.
 */
package com.jalvirex.mobile.account.base.utils;

public class StringHelper {

	/** null 或全为空白 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
