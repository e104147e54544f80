/*
 * On the video witness broadcast, passes the intent's result extra to the page by calling the
 * JavaScript function videoResult through VideoWitnessPlugin's static webView.
 */
package com.jalvirex.mobile.account.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvirex.mobile.account.phonegap.plugins.VideoWitnessPlugin;

/**
 * 视频见证结果广播：把结果交给页面
 */
public class VideoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		VideoWitnessPlugin.sWebView.sendJavascript("videoResult('" + intent.getStringExtra("result") + "')");
	}
}
