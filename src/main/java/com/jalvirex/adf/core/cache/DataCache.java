/*
 * Eagerly created process-wide singleton; its one MemberCache is the same object for every caller
 * of getCache().
 */
package com.jalvirex.adf.core.cache;

/**
 * 全局数据缓存
 */
public class DataCache {

	private static final DataCache sInstance = new DataCache();

	private MemberCache mCache = new MemberCache();

	public static DataCache getInstance() {
		return sInstance;
	}

	public MemberCache getCache() {
		return mCache;
	}
}
