/*
 * A SurfaceView that owns one Camera. open starts the preview on this view's holder and runs one
 * autofocus pass, storing its success in the static ifFocus. takePicture asks for a JPEG, and
 * onPictureTaken stores it in State and swaps the host's capture button for the ok and cancel
 * buttons. The context must be an Activity with btn_get_photo, btn_photo_ok and btn_photo_cancel.
 * close must run before open can take the camera again.
 */
package com.jalvirex.mobile.account.tools;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.State;

/**
 * 拍照预览：打开摄像头预览并自动对焦，拍下的JPEG保存到State，然后显示确定/取消按钮
 */
public class EditPhotoView extends SurfaceView implements Camera.PictureCallback {

	/** 是否已对焦 */
	public static boolean ifFocus = false;

	/**
	 * Null while closed; close sets it back to null.
	 */
	private Camera camera;

	public EditPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 界面显示时打开摄像头：img_type 为 3（头像）时用前置摄像头，否则用后置 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (camera == null) {
			// An img_type of "3" picks camera 1; any other value, including a missing extra, picks
			// camera 0. This is skipped if the host already opened a camera.
			open("3".equals(((Activity) getContext()).getIntent().getStringExtra("img_type")) ? 1 : 0);
		}
	}

	public void open(int cameraId) {
		try {
			// Failures in any step are only logged, so callers get no signal that the preview did
			// not start.
			camera = Camera.open(cameraId);
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					ifFocus = success;
				}
			});
		} catch (Exception e) {
			Log.e("EditPhotoView", "打开摄像头失败", e);
		}
	}

	public void close() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Resetting to null lets close be called twice and lets onAttachedToWindow open again.
			camera = null;
		}
	}

	public void takePicture() {
		try {
			// Only the JPEG callback is set; the shutter and raw callbacks are null.
			camera.takePicture(null, null, this);
		} catch (Exception e) { // 摄像头未打开或正忙：提示后可再次拍照
			Log.e("EditPhotoView", "拍照失败", e);
			((Activity) getContext()).findViewById(R.id.btn_get_photo).setEnabled(true);
			Toast.makeText(getContext(), "拍照失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// FacePhotographActivity.ok later reads these bytes from State.
		State.getState().setByteImage(data);
		Activity activity = (Activity) getContext();
		View getPhoto = activity.findViewById(R.id.btn_get_photo);
		// Re-enabled but hidden, so the button works again once cancel shows it.
		getPhoto.setEnabled(true);
		getPhoto.setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.btn_photo_ok).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.btn_photo_cancel).setVisibility(View.VISIBLE);
	}
}
