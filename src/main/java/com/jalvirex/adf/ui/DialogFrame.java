/*
 * Shows and dismisses an indeterminate progress dialog for an activity. Both calls post their work
 * to the activity's UI thread, so they may be made from a background thread.
 */
package com.jalvirex.adf.ui;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 等待对话框，可在任意线程中显示和关闭
 */
public class DialogFrame {

	private Activity mActivity;
	private ProgressDialog mDialog;

	public DialogFrame(Activity activity) {
		mActivity = activity;
	}

	public void waitDialog(final String title, final String message, final boolean cancelable) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDialog = ProgressDialog.show(mActivity, title, message, true, cancelable);
			}
		});
	}

	public void unWaitDialog() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing if no dialog was shown yet or if it was already closed.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
	}
}
