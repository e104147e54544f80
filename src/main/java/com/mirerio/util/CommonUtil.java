package com.mirerio.util;

/**
 * <p>
 * Description:常用工具类
 * </p>
 * 
 */
public class CommonUtil {
	/**
	 * <p>
	 * Description:去空格和回车
	 * </p>
	 * 
	 * @param data
	 * @return
	 */
	public static String clearString(String data) {
		// Throws on null. Inner newlines are removed too: " a\nb \n" gives "ab".
		return data.trim().replace("\n", "");
	}

}
