/*
 * Base Cordova activity that lazily builds one fullscreen launch dialog and one progress dialog,
 * shows or hides each by a flag, and reports resume and pause to Umeng analytics. Dialogs are
 * hidden rather than dismissed, so each later call reuses the same instance.
 */
package com.jalvirex.mobile.account.base;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.jalvirex.mobile.account.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.DroidGap;

public class PhoneGapActivity extends DroidGap {
	public static byte[] byteImage;
	
	protected ProgressDialog mWaitDialog = null;
	protected Dialog mLaunchDialog = null;

	/** 显示启动动画 */
	public void showLaunchDialog(boolean show) {
		if (show) {
			if (mLaunchDialog == null) {
				mLaunchDialog = new Dialog(this, R.style.Dialog_Fullscreen);
			}
			mLaunchDialog.show();
		} else if (mLaunchDialog != null) {
			mLaunchDialog.hide();
		}
	}
	
	public void waitDialog(String title, String message, boolean cancelable, boolean show){
		if(show) {
			if(mWaitDialog == null) {
				// First use creates and shows an indeterminate dialog; later calls only retitle
				// it.
				mWaitDialog = ProgressDialog.show(this,title,message,true,cancelable);
			} else {
				mWaitDialog.setTitle(title);
				mWaitDialog.setMessage(message);
			}
			mWaitDialog.show();
		} else if(mWaitDialog != null) {
			mWaitDialog.hide();
		}
	}
	
	public void changeDialogInfo(String title,String message) {
		// No-op unless visible, so it never reveals a hidden dialog.
		if(mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.setTitle(title);
			mWaitDialog.setMessage(message);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
