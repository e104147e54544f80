/*
 * Base for tasks that implement work() with a Context and an untyped argument map, handing results
 * to the UI as BaseUiWork objects.
 */
package com.mirerio.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * 后台任务基类：在线程池中执行 work()，结果通过 sendMessage 交给界面
 */
public abstract class BaseWork {

	protected Context context;
	protected Map args;

	public BaseWork(Context context, Map args) {
		this.context = context;
		this.args = args;
	}

	public abstract void work();

	/** 在UI线程中执行 uiWork.update(context) */
	protected void sendMessage(final BaseUiWork uiWork) {
		// A new Handler on the main looper for each call, so this works from threads that have no
		// Looper of their own.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				uiWork.update(context);
			}
		});
	}
}
