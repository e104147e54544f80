/*
 * Keeps configuration values in a static two-level map, keyed by section and then by item name,
 * that is shared across the process. loadConfig walks an XML resource and passes each item to
 * setConfigValue under the latest section; getConfigValue reads values back.
 */
package com.jalvirex.adf.tools;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 配置项，按 section 和 name 保存 res/xml 中的配置
 */
public class ConfigStore {

	private static Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

	/**
	 * 装载配置文件：&lt;section name=""&gt;&lt;item name="" value=""/&gt;&lt;/section&gt;
	 */
	public static void loadConfig(Context context, int xmlId) throws Exception {
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		// Items that come before any section tag are stored under a null section key, which
		// HashMap accepts.
		String section = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// End tags are skipped, so an item keeps belonging to the last opened section until
			// the next section tag.
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("section".equals(parser.getName())) {
				section = parser.getAttributeValue(null, "name");
			} else if ("item".equals(parser.getName())) {
				setConfigValue(section, parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
			}
		}
		parser.close();
	}

	public static void setConfigValue(String section, String key, String value) {
		Map<String, String> items = sections.get(section);
		// A repeated section name reuses its map, and a repeated item name overwrites the earlier
		// value.
		if (items == null) {
			items = new HashMap<String, String>();
			sections.put(section, items);
		}
		items.put(key, value);
	}

	/** 未配置时返回 null */
	public static String getConfigValue(String section, String key) {
		Map<String, String> items = sections.get(section);
		return items == null ? null : items.get(key);
	}
}
