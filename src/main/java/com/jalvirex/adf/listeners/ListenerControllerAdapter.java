/*
 * Subclasses decide how an event id is bound to a view; BasicActivity.registerListener delegates
 * to register.
 */
package com.jalvirex.adf.listeners;

import android.view.View;

/**
 * 监听控制器，为控件注册事件
 */
public abstract class ListenerControllerAdapter {

	public abstract void register(int eventId, View view);
}
