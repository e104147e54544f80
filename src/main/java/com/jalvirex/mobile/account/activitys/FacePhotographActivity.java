/*
 * Takes a photo with camera index 1 and submits it for face comparison. onCreate opens the camera,
 * and getPhoto asks EditPhotoView for a shot. EditPhotoView stores the JPEG bytes in State and
 * shows the ok and cancel buttons. ok shrinks that image, Base64-encodes it and sends it with the
 * forwarded intent extras in a FaceRecRequest. cancel closes and reopens the camera for a retake.
 * showFaceNotice and showNoticeDialog are public reactions to a failed comparison and are not
 * called in this file.
 */
package com.jalvirex.mobile.account.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.tools.EditPhotoView;
import com.jalvirex.mobile.account.tools.ImageUtil;
import com.jalvirex.mobile.account.tools.PictureUtils;
import com.jalvirex.mobile.video.requests.FaceRecRequest;

/**
 * 人脸识别拍照：前置摄像头拍照后提交人脸比对
 */
public class FacePhotographActivity extends BasicActivity {

	/**
	 * Camera id used by both onCreate and cancel, so every shot and retake comes from camera index
	 * 1.
	 */
	private static final int FRONT_CAMERA = 1;
	/**
	 * ok copies each of these intent extras into the request only when it is present, so a missing
	 * extra is left out rather than sent as null.
	 */
	private static final String[] EXTRAS = { "user_id", "uuid", "r", "signMsg", "img_type", "url", "clientinfo",
			"jsessionid", "funcNo", "id_no", "mobile_no" };

	/**
	 * Static, so it outlives the instance; each onCreate overwrites it with that launch's extra.
	 */
	public static String jsessionid;
	/** 提交比对的照片 */
	public static String base64Str;

	private EditPhotoView photoView;
	private Button getPhoto;
	private Button ok;
	private Button cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_photograph);
		photoView = (EditPhotoView) findViewById(R.id.pv_view);
		getPhoto = (Button) findViewById(R.id.btn_get_photo);
		ok = (Button) findViewById(R.id.btn_photo_ok);
		cancel = (Button) findViewById(R.id.btn_photo_cancel);
		jsessionid = getIntent().getStringExtra("jsessionid");
		// Opening here, before the view is attached, leaves the view's camera non-null, so
		// EditPhotoView.onAttachedToWindow skips its own img_type-based open.
		photoView.open(FRONT_CAMERA);
	}

	public void getPhoto(View view) {
		// Stays disabled until onPictureTaken or a failed takePicture re-enables it, which keeps a
		// second takePicture from starting while one is pending.
		getPhoto.setEnabled(false);
		photoView.takePicture();
	}

	/** 提交照片进行人脸比对 */
	public void ok(View view) {
		// ok is not re-enabled here; only cancel turns it back on, so each shot is submitted at
		// most once.
		ok.setEnabled(false);
		// Reads the bytes that EditPhotoView.onPictureTaken put in State and scales them toward
		// 500 by 500 before encoding.
		Bitmap bitmap = PictureUtils.getSmallBitmapView(State.getState().getByteImage(), 500, 500);
		base64Str = ImageUtil.bitmapToBase64(bitmap);
		Parameter param = new Parameter();
		for (String key : EXTRAS) {
			if (getIntent().getStringExtra(key) != null) {
				param.addParameter(key, getIntent().getStringExtra(key));
			}
		}
		param.addParameter("photo", base64Str);
		startTask(new FaceRecRequest(param));
	}

	/** 重新拍照 */
	public void cancel(View view) {
		// Clears the focus flag so the autofocus callback from the next open sets it again.
		EditPhotoView.ifFocus = false;
		// The camera must be released before Camera.open can take it again.
		photoView.close();
		photoView.open(FRONT_CAMERA);
		getPhoto.setVisibility(View.VISIBLE);
		ok.setEnabled(true);
		ok.setVisibility(View.INVISIBLE);
		cancel.setVisibility(View.INVISIBLE);
	}

	/** 人脸比对未通过，重新拍照 */
	public void showFaceNotice() {
		Toast.makeText(this, "人脸比对未通过，请重新拍照", Toast.LENGTH_LONG).show();
		// cancel ignores its View argument, so null is accepted.
		cancel(null);
	}

	/** 服务端返回 -999：无法比对，关闭拍照 */
	public void showNoticeDialog() {
		// Because the dialog cannot be cancelled, the only way out is the button, which closes
		// this screen.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("未找到您的身份证照片，请先上传身份证后再进行人脸识别")
				.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	@Override
	protected void onStop() {
		// Frees the camera whenever the screen stops, so other apps can open it.
		photoView.close();
		super.onStop();
	}
}
