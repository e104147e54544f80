/*
 * At process start, loads res/xml/configuration into ConfigStore and then has the Configuration
 * singleton load its own settings.
 */
package com.jalvirex.mobile.account.base;

import android.app.Application;

import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.account.R;
import com.mirerio.config.Configuration;

/**
 * 应用启动时装载配置：res/xml/configuration.xml 与 assets/jalvirex-video.xml
 */
public class AccountApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			ConfigStore.loadConfig(this, R.xml.configuration);
		} catch (Exception e) {
			// Startup stops with a runtime exception instead of continuing without configuration.
			throw new RuntimeException("配置文件读取失败", e);
		}
		Configuration.getInstance(this).loadConfig();
	}
}
