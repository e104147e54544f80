/*
 * Declares both task callbacks: SchedulerCallBack runs off the UI thread, and MessageCallBack
 * receives its results on the UI thread.
 */
package com.jalvirex.adf.core;

import android.content.Context;
import android.os.Bundle;

/**
 * 回调接口
 */
public interface CallBack {

	/** 后台任务，在非UI线程中执行 */
	public interface SchedulerCallBack {
		void handler(MessageAction messageAction);
	}

	/** 任务结果，在UI线程中处理 */
	public interface MessageCallBack {
		void handler(Context context, int action, Bundle data);
	}
}
