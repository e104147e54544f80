/*
 * Callbacks that FaceEngineObject calls, each matching one of its notify methods.
 */
package com.mirerio.antifake;

import android.graphics.Bitmap;

public interface OnFaceEngineListener {
	public void onOrderPublish(int event);
	public void onNoOrderPublished(int code);
	public void onFaceVerify(Bitmap fakeBitmap);
	public void isFakeBody(boolean isFake);
	public void onTerminate(int code);
	public void onErrorImage(Bitmap fakeBitmap, int code);
	public void onLowQuality(Bitmap bitmap,float quality);
}
