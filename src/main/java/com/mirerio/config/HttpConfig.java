/*
 * Reads http_parameter elements from an XML asset into a static map and serves them through static
 * typed getters. Building an instance loads the file at once, as Configuration.loadConfig does, so
 * until then every getter sees an empty map. Loading again overwrites values under the same key.
 */
package com.mirerio.config;

import android.content.Context;
import android.util.Xml;

import com.mirerio.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 网络链接配置信息
 *
 */
public class HttpConfig {

	private static Map httpMap = new HashMap();          // 网络配置项Map
	private Context mContext;		 // 上下文
	
	private static final String CONFIG_FILE_NAME = "jalvirex-video.xml";
	private static final String NODE_NAME        = "http_parameter";
	
	public HttpConfig(Context context) {
		mContext = context;
		loadConfig();
	}
	
	/**
	 * 装载网络配置文件
	 */
	public void loadConfig() {
		// A missing asset or malformed XML is caught below and ignored, so entries stored before
		// the failure stay in the map.
		try (InputStream is = mContext.getAssets().open(CONFIG_FILE_NAME)) {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(is, "UTF-8");
			if (xmlParser != null) {
				int eventType = xmlParser.next();
				while (XmlPullParser.END_DOCUMENT != eventType) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// Attributes are taken by position, not by name: the first becomes the key
						// and the third the value, each passed through CommonUtil.clearString.
						if (xmlParser.getName().equalsIgnoreCase(NODE_NAME)) {
							httpMap.put(CommonUtil.clearString(xmlParser.getAttributeValue(0)),
									CommonUtil.clearString(xmlParser.getAttributeValue(2)));
						}
						break;
					default:
						break;
					}
					eventType = xmlParser.next();
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}catch(Exception e){
		}
	}
	
	public static String getString(String key) {
		String value = (String)httpMap.get(key);
		if(value == null) {
			value = "";
		}
		return value;
	}
	
	/**
	 * An absent value and an empty value both fall back to defValue, whereas the one-argument form
	 * returns an empty string.
	 */
	public static String getString(String key, String defValue) {
		String value = (String) httpMap.get(key);
		if (value == null || value.length() <= 0) {
			value = defValue;
		}
		return value;
	}
	
	public static int getInt(String key){
		String str = getString(key);
		int value = 0;
		try {
			value = Integer.parseInt(str);
		} catch(NumberFormatException e) {
			value = 0;
		}
		return value;
	}
	
	/**
	 * A missing key reads as an empty string, which fails to parse and yields defValue; a value
	 * like abc also yields defValue, while 30 yields 30.
	 */
	public static int getInt(String key, int defValue) {
		String str = getString(key);
		int value = 0;
		try {
			value = Integer.parseInt(str);
		} catch(NumberFormatException e) {
			value = defValue;
		}
		return value;
	}
	
	
	/**
	 * Only the text true, in any letter case, gives true; a missing key gives false.
	 */
	public static boolean getBoolean(String key) {
		String str = getString(key);
		return Boolean.valueOf(str).booleanValue();
	}
}
