/*
 * Shows a camera preview in EditPhotoView and lets the user switch between the front and rear
 * cameras, take a picture, and then confirm it or retake it. The "img_type" intent extra sets the
 * starting mode: "3" starts on the front camera and hides the four ID-card guide images and the
 * top bar, while any other value keeps the overlays and uses the landscape button images. The ok
 * handler, the back key and onStop each close the camera before the activity leaves.
 */
package com.jalvirex.mobile.account.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.tools.EditPhotoView;

/**
 * 拍照功能
 */
public class PhotographActivity extends Activity {

	private EditPhotoView photoView = null;

	/**
	 * Static and shared by the class; cancel sets it back to null when the user retakes.
	 */
	public static byte[] byteImage;
	
	public static String imageType;

	private Bitmap photo = null;

	private Button ok = null;

	private Button cancel = null;

	private Button getPhoto = null;
	private Button getFrontPhoto;
	private Button getBehindPhoto;
	private RelativeLayout mRelaTop;

	private String mediaId;

	private static final int BEHIND_CAMERA = 0;
	private static final int FRONT_CAMERA = 1;

	/**
	 * Records which camera is open so that cancel can reopen the same one; it stays 0
	 * (BEHIND_CAMERA) unless the type is "3" or the user switches cameras.
	 */
	private int cameraStatus;

	/*
	 * 身份证正反面图片
	 */
	ImageView imageViewZS;
	ImageView imageViewZX;
	ImageView imageViewYS;
	ImageView imageViewYX;

	/**
	 * Called when the activity is first created.
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photograph);

		photoView = (EditPhotoView) findViewById(R.id.pv_view);
		ok = (Button) findViewById(R.id.btn_photo_ok);
		cancel = (Button) findViewById(R.id.btn_photo_cancel);
		getPhoto = (Button) findViewById(R.id.btn_get_photo);

		getFrontPhoto = (Button) findViewById(R.id.btn_getfront_photo);
		getBehindPhoto = (Button) findViewById(R.id.btn_getbehind_photo);
		imageViewZS = (ImageView) findViewById(R.id.image_zs);
		imageViewZX = (ImageView) findViewById(R.id.image_zx);
		imageViewYS = (ImageView) findViewById(R.id.image_ys);
		imageViewYX = (ImageView) findViewById(R.id.image_yx);

		mRelaTop = (RelativeLayout) findViewById(R.id.rela_top);

		imageType = getIntent().getStringExtra("img_type");
		
		if(imageType.equals("3")){
			cameraStatus = FRONT_CAMERA;
			imageViewZS.setVisibility(View.INVISIBLE);
			imageViewZX.setVisibility(View.INVISIBLE);
			imageViewYS.setVisibility(View.INVISIBLE);
			imageViewYX.setVisibility(View.INVISIBLE);
			
			getBehindPhoto.setVisibility(View.VISIBLE);
			getFrontPhoto.setVisibility(View.GONE);
			mRelaTop.setVisibility(View.GONE);
			
		}else{
			getPhoto.setBackgroundResource(R.drawable.take_photo_land_draw);
			ok.setBackgroundResource(R.drawable.ok_land_draw);
			cancel.setBackgroundResource(R.drawable.cancel_land_draw);
		}
	}

	/**
	 * Hides this button and shows the rear-camera one, so only the camera not in use can be
	 * chosen; it closes the current camera before opening the front one.
	 */
	public void getFrontPhoto(View view) {
		EditPhotoView.ifFocus = false;
		getBehindPhoto.setVisibility(View.VISIBLE);
		getFrontPhoto.setVisibility(View.GONE);
		cameraStatus = FRONT_CAMERA;
		photoView.close();
		photoView.open(FRONT_CAMERA);
	}

	public void getBehindPhoto(View view) {
		EditPhotoView.ifFocus = false;
		getBehindPhoto.setVisibility(View.GONE);
		getFrontPhoto.setVisibility(View.VISIBLE);
		cameraStatus = BEHIND_CAMERA;
		photoView.close();
		photoView.open(BEHIND_CAMERA);
	}
	

	public void getPhoto(View view) {
		try {
			// Disabled before capture so that repeated taps cannot start a second capture; nothing
			// in this class enables it again.
			getPhoto.setEnabled(false);
			photoView.takePicture();
		} catch (Exception e) {
			// 拍照失败已由 EditPhotoView 提示，拍照按钮可再次使用
		}
	}

	public void ok(View view) {
		Log.e("imageViewZS", imageViewZS.getLeft() + "");

		// The result intent carries no extras.
		Intent intent = new Intent();

		// 设置返回的data
		setResult(RESULT_OK, intent);

		// 释放摄像头
		photoView.close();
		// 结束当前的Activity
		finish();
	}

	/**
	 * Returns to preview mode by reopening the camera in cameraStatus, showing the capture button
	 * and hiding ok and cancel.
	 */
	public void cancel(View view) {
		EditPhotoView.ifFocus = false;
		byteImage = null;
		photoView.close();
		photoView.open(cameraStatus);
		getPhoto.setVisibility(View.VISIBLE);
		ok.setVisibility(View.INVISIBLE);
		cancel.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the camera and finishes, but still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			photoView.close();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Releases the camera whenever the activity stops, even after ok or the back key have
		// already closed it.
		photoView.close();
		super.onStop();
	}

}
