package com.jalvirex.mobile.account.base;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.jalvirex.mobile.account.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.DroidGap;

public class PhoneGapActivity extends DroidGap {
	public static byte[] byteImage;
	
	protected ProgressDialog waitDialog1 = null;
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
			if(waitDialog1 == null) {
				waitDialog1 = ProgressDialog.show(this,title,message,true,cancelable);
			} else {
				waitDialog1.setTitle(title);
				waitDialog1.setMessage(message);
			}
			waitDialog1.show();
		} else if(waitDialog1 != null) {
			waitDialog1.hide();
		}
	}
	
	public void changeDialogInfo(String title,String message) {
		if(waitDialog1 != null && waitDialog1.isShowing()) {
			waitDialog1.setTitle(title);
			waitDialog1.setMessage(message);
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
