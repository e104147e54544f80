/*
 * Holds a task result in data for a subclass's update, which BaseWork.sendMessage runs on the UI
 * thread.
 */
package com.mirerio.base;

import android.content.Context;

/**
 * 界面任务基类：持有后台任务的结果，在UI线程中更新界面
 */
public abstract class BaseUiWork {

	protected Object data;

	public BaseUiWork(Object data) {
		this.data = data;
	}

	public abstract void update(Context context);
}
