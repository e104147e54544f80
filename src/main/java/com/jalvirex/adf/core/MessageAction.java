/*
 * Returns a background task's result to the activity that started it: transferAction posts the
 * callback through runOnUiThread and passes the activity as its Context.
 */
package com.jalvirex.adf.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * 把后台任务的结果交回启动任务的界面，在UI线程中执行
 */
public class MessageAction {

	private Activity mActivity;

	public MessageAction(Activity activity) {
		mActivity = activity;
	}

	public void transferAction(final int action, final Bundle data, final CallBack.MessageCallBack callBack) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callBack.handler(mActivity, action, data);
			}
		});
	}
}
