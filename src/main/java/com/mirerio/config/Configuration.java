/*
 * Keeps one shared instance that remembers the latest context passed in; loadConfig builds
 * HttpConfig and VideoConfig, whose constructors fill their static maps.
 */
package com.mirerio.config;

import android.content.Context;

public class Configuration {
	private static Context      mContext;       // 上下文
	private static Configuration   sInstance; // 公共配置实例
	
	private Configuration() {
		
	}
	
	public static Configuration getInstance(Context context) {
		mContext = context;
		if (sInstance == null) {
			sInstance = new Configuration();
		}
		return sInstance;
	}
	
	public void loadConfig() {
		new HttpConfig(mContext);
		new VideoConfig(mContext);
	}
}
