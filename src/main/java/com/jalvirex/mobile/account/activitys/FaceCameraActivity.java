/*
 * Routes an image request: a capture request is handed whole to FacePhotographActivity, which gets
 * every request field, and this activity finishes at once; a gallery request is started for a
 * result with request code 2. It keeps the same request Parameter, file naming, JPEG save and
 * delete helpers, and a failure-message handler that shows a toast and finishes.
 */
package com.jalvirex.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.mobile.account.base.utils.DirectoryLoader;
import com.jalvirex.mobile.account.tools.ImageUtil;
import com.jalvirex.mobile.account.tools.PortableView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.cordova.CordovaWebView;
import org.apache.http.entity.mime.content.FileBody;

public class FaceCameraActivity extends BasicActivity {
	// 保存视频目录
	private static final String PATH = DirectoryLoader.getExtSDCardPaths().get(0) + ConfigStore.getConfigValue("business", "VIDEO_SAVE_PATH");
	
	// 获取图片失败
	private static final int MSG_SELECT_FAILED = 1;
	private static final int MSG_TAKE_FAILED = 2;
	
	private boolean isBig = false;
	// 预览面板主显示区域
	 private LinearLayout displayPanel;

	private TextView tvbut_ok = null;
	private FileBody fileBody = null;
	private Parameter param = null;
	private PortableView portableView = null;
	private byte[] byteImage;
	/** 本地图片文件名 */
	private String filename;
	private String name;
	private  Handler mHandler;
	/**
	 * Static, so any value lives beyond this instance.
	 */
	public static String  base64Str=null;
	public FileBody getFileBody() {
		return fileBody;
	}
	
	public Parameter getParameter() {
		return param;
	}
	
	public CordovaWebView getWebView() {
		return portableView.getWebView();
	}

	public String getImageFileName() {
		return PATH+"/"+filename;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		name = getIntent().getStringExtra("PHOTO_TYPE");
		// 8437760: 拍照, 8437761: 从相册选择
		int action = getIntent().getIntExtra("CAMERA_TYPE", 8437760);
		param = new Parameter();
		param.addParameter("uuid", getIntent().getStringExtra("uuid"));
		param.addParameter("user_id", getIntent().getStringExtra("user_id"));
		param.addParameter("r", getIntent().getStringExtra("rodam"));
		param.addParameter("signMsg", getIntent().getStringExtra("md5"));
		param.addParameter("img_type", getIntent().getStringExtra("img_type"));
		param.addParameter("url", getIntent().getStringExtra("url"));
		param.addParameter("clientinfo", getIntent().getStringExtra("clientinfo"));
		param.addParameter("jsessionid", getIntent().getStringExtra("jsessionid"));
		param.addParameter("funcNo", getIntent().getStringExtra("funcNo"));
		// Unlike the plain camera flow, id_no is always added and forwarded.
		param.addParameter("id_no", getIntent().getStringExtra("id_no"));
		
		if (getIntent().getStringExtra("mobile_no") != null) {
			param.addParameter("mobile_no", getIntent().getStringExtra("mobile_no"));
		}

		// For example, user_id "u1" and img_type "4" give "u1_4.jpg".
		filename = getFileName(param.getString("user_id")+"_"+param.getString("img_type"));
		switch (action) {
		case 8437760:
			// Passes the stored keys "r" and "signMsg", not the original Intent names "rodam" and
			// "md5".
			Intent intent1 = new Intent(this, FacePhotographActivity.class);
			intent1.putExtra("img_type", param.getString("img_type"));
			intent1.putExtra("user_id", param.getString("user_id"));
			intent1.putExtra("uuid", param.getString("uuid"));
			intent1.putExtra("r", param.getString("r"));
			intent1.putExtra("signMsg", param.getString("signMsg"));
			intent1.putExtra("url", param.getString("url"));
			intent1.putExtra("clientinfo", param.getString("clientinfo"));
			intent1.putExtra("jsessionid", param.getString("jsessionid"));
			intent1.putExtra("funcNo", param.getString("funcNo"));
			intent1.putExtra("id_no", param.getString("id_no"));
			
			// mobile_no is forwarded only if it was present in the request.
			if (param.getString("mobile_no") != null) {
				intent1.putExtra("mobile_no", param.getString("mobile_no"));
			}
	
			// Started without expecting a result and followed by finish, so this activity leaves
			// the back stack and the capture screen carries on alone.
			startActivity(intent1);
			finish();
			break;
		case 8437761:
			// Tries the MediaStore picker first and falls back to ACTION_GET_CONTENT when no
			// activity handles it.
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			try {
				startActivityForResult(intent2, 2);
			} catch (ActivityNotFoundException e) {
				Intent intent3 = new Intent(Intent.ACTION_GET_CONTENT);
				intent3.setType("image/*");
				startActivityForResult(intent3, 2);
			}
			break;
		}

		// Created on the main thread; each failure code shows a toast and closes the activity.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MSG_SELECT_FAILED:
						Toast.makeText(FaceCameraActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG).show();
						FaceCameraActivity.this.finish();
						break;
						
					case MSG_TAKE_FAILED:
						Toast.makeText(FaceCameraActivity.this, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
						FaceCameraActivity.this.finish();
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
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

	private int dip2px(float pxValue) {
        // Rounds the scaled value: 3 at density 1.5 gives 5.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }
	
	/**
	 * 添加水印
	 * 
	 * @param bitmap
	 * @return Bitmap
	 */
	private Bitmap addWaterMark(Bitmap bitmap) {
		// The watermark is a fixed label on the first line and the current date-time on the
		// second.
		String strText = "示例科技" + "\n" + Utilities.parseDateTimeToString(new Date(), true);
		return ImageUtil.doodle(bitmap, ImageUtil.makeWaterMark(strText));
	}

	/**
	 * 保存图片
	 * 
	 * @param bm
	 */
	public void saveBitmap(Bitmap bm) {
		File f = new File(PATH, filename);
		File dir = f.getParentFile();
		// Creates any missing parent directories before writing.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(f);
			// JPEG at quality 85, replacing any earlier file of the same name.
			bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			Logger.info(this.getClass(), "CameraActivity中图片保存文件错误", e);
		} catch (IOException e) {
			Logger.info(this.getClass(), "CameraActivity中图片保存磁盘错误", e);
		}
	}

	/**
	 * 删除本地图片
	 */
	public void deletePicture() {
		File f = new File(PATH, filename);
		// Deletes only a regular file at PATH/filename.
		if (f.isFile() && f.exists()) {
			f.delete();
		}
	}

	/**
	 * 根据前缀生成本地文件名
	 * 
	 * @param prefix
	 * @return String
	 */
	private String getFileName(String prefix) {
		return prefix+".jpg";
	}
}
