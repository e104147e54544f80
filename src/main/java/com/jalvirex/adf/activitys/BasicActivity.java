/*
 * Runs a scheduler callback on a new background thread with a MessageAction bound to this
 * activity, so results can return to the UI thread, and hands views to a listener controller.
 */
package com.jalvirex.adf.activitys;

import android.app.Activity;
import android.view.View;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.listeners.ListenerControllerAdapter;

/**
 * 界面基类
 */
public class BasicActivity extends Activity {

	/** 在后台线程中执行任务，结果通过MessageAction交回本界面 */
	public void startTask(final CallBack.SchedulerCallBack callBack) {
		// Created on the calling thread so it holds this activity before the task starts.
		final MessageAction messageAction = new MessageAction(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				callBack.handler(messageAction);
			}
		}).start();
	}

	/** 把控件交给监听控制器注册事件 */
	public void registerListener(int eventId, View view, ListenerControllerAdapter controller) {
		controller.register(eventId, view);
	}
}
