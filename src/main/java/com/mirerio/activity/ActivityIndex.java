/*
 * Shows the outcome of one capture attempt over a faded copy of the last captured frame, and lets
 * the user retry or accept. The intent's flag picks the message: 0 is liveness failure and also
 * the default, 1 is a face comparison judged by pass_flag, and 2 is an ID card not found. Retry
 * and back press restart MipcaActivityCapture with the same user and session extras plus failFlag,
 * so the failure count survives across attempts. Accepting broadcasts flag and pass_flag.
 */
package com.mirerio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.landavan.authenverifysimple.R;
import com.mirerio.constants.ActionConstant;

/**
 * @ClassName: ActivityIndex
 * @Description:认证结果页面
 *                      flag的取值意义是：
 *                      0 活体检测失败
 *                      1 人脸比对结果（pass_flag = 1 通过，其他不通过）
 *                      2 身份证未识别到
 * 
 */
public class ActivityIndex extends Activity {
	private Bitmap tempBitmap = null;
	private ImageView iv_notice;
	private int flag = 0;// 进入本页面的标识
	private Button btn_re;// 重录按钮
	private Button btn_confirm;
	private Button btn_double;
	private String pass_flag = "";
	private String id_no;
	private String user_id;
	private String jsessionid;
	private String url;
	/**
	 * Count of failed face comparisons, received from the capture screen and incremented here;
	 * above 2 it shows btn_double.
	 */
	private int failFlag;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_page);
		iv_notice = (ImageView) findViewById(R.id.iv_notice);
		btn_re = (Button) findViewById(R.id.btn_re);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_double = (Button) findViewById(R.id.btn_double);

		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		user_id = intent.getStringExtra("user_id");
		id_no = intent.getStringExtra("id_no");
		jsessionid = intent.getStringExtra("jsessionid");
		url = intent.getStringExtra("url");
		pass_flag = intent.getStringExtra("pass_flag");
		try {
			failFlag = intent.getIntExtra("failFlag", 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
		Log.e("识别失败的次数", failFlag+"");
		// The bitmap is borrowed from the capture activity's static field only while it is
		// unrecycled; a recycled one is cleared from the static field so it is not drawn.
		if (MipcaActivityCapture.tempBitmap != null
				&& !MipcaActivityCapture.tempBitmap.isRecycled()) {
			tempBitmap = MipcaActivityCapture.tempBitmap;
		}
		if (MipcaActivityCapture.tempBitmap != null
				&& MipcaActivityCapture.tempBitmap.isRecycled())
			MipcaActivityCapture.tempBitmap = null;
		// 设置背景
		if (tempBitmap != null) {
			System.out.println("tempBitmap的是：" + tempBitmap);
			System.out.println("bitMap的是：" + tempBitmap);
			getWindow().getDecorView().setBackground(
					new BitmapDrawable(tempBitmap));
			// Alpha 150 of 255 leaves the frame about 59% opaque behind the notice.
			getWindow().getDecorView().getBackground().setAlpha(150);// 0~255透明度值
		}

		// 根据flag改变界面显示
		if (flag == 1 && "1".equals(pass_flag)) {
			// 人脸对比成功
			iv_notice.setBackgroundResource(R.drawable.notice_suc);
			btn_confirm.setVisibility(View.VISIBLE);
			btn_re.setVisibility(View.GONE);
			btn_double.setVisibility(View.GONE);
		} else if (flag == 1 && !"1".equals(pass_flag)) {
			// 人脸对比失败
			failFlag += 1;
			if ("0".equals(pass_flag))
				iv_notice.setBackgroundResource(R.drawable.face_fail);
			
		} else if (flag == 0) {
			// 活体检测失败
			iv_notice.setBackgroundResource(R.drawable.live_fail);
			btn_confirm.setVisibility(View.GONE);
			btn_re.setVisibility(View.VISIBLE);
		} else if (flag == 2) {
			// 身份证未识别到
			iv_notice.setBackgroundResource(R.drawable.check_none);
			btn_confirm.setVisibility(View.GONE);
			btn_re.setVisibility(View.VISIBLE);
		}
		
		// Runs after the branch so the increment above is counted; it can show btn_double even on
		// the success path, which hid it.
		if(failFlag > 2)
			btn_double.setVisibility(View.VISIBLE);
		

		// 重录按钮
		btn_re.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityIndex.this,
						MipcaActivityCapture.class);
				intent.putExtra("user_id", user_id);
				intent.putExtra("id_no", id_no);
				intent.putExtra("jsessionid", jsessionid);
				intent.putExtra("url", url);
				// The possibly incremented count goes back so the next result page continues the
				// tally.
				intent.putExtra("failFlag", failFlag);
				startActivity(intent);
				finish();
			}
		});

		// 确定按钮
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTextBroadcast(flag + "", pass_flag);// 广播返回结果
				finish();
			}
		});

		// 多次失败后显示的按钮
		btn_double.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTextBroadcast(flag + "", pass_flag);// 广播返回结果
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes this page, and the capture screen is then restarted
		// with the same extras, so back acts as a retry.
		super.onBackPressed();
		Intent intent = new Intent(ActivityIndex.this,
				MipcaActivityCapture.class);
		intent.putExtra("user_id", user_id);
		intent.putExtra("id_no", id_no);
		intent.putExtra("jsessionid", jsessionid);
		intent.putExtra("url", url);
		intent.putExtra("failFlag", failFlag);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The borrowed bitmap is recycled here, which is why onCreate checks isRecycled on the
		// static field before using it.
		if (tempBitmap != null) {
			tempBitmap.recycle();
			tempBitmap = null;
		}
	}

	// 广播
	private void sendTextBroadcast(String data, String pass_flag) {
		Intent intent = new Intent(ActionConstant.ACTION_VERIFY_RESULT);
		// Restricting the broadcast to this package means only receivers inside the app get the
		// result.
		intent.setPackage(getPackageName());
		intent.putExtra("data", data);
		intent.putExtra("pass_flag", pass_flag);
		sendBroadcast(intent);
	}
}
