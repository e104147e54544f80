/*
 * Holds request parameters in a LinkedHashMap, so keys() and toString() follow insertion order;
 * adding an existing key replaces its value but keeps its first position.
 */
package com.jalvirex.adf.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入顺序保存键值
 */
public class Parameter {

	private Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void addParameter(String key, Object value) {
		params.put(key, value);
	}

	public Object getObject(String key) {
		return params.get(key);
	}

	public String getString(String key) {
		Object value = params.get(key);
		// Returns null both for an absent key and for a key stored with a null value.
		return value == null ? null : value.toString();
	}

	public Iterator<String> keys() {
		return params.keySet().iterator();
	}

	public boolean isEmpty() {
		return params.isEmpty();
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
