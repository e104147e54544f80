/*
 * Tutorial screen that prepares shared resources before capture starts. init sets up
 * text-to-speech and registers two free face engines at 800 by 800 with FaceEngineHelper. The
 * experience button then opens MipcaActivityCapture and closes this screen.
 */
package com.mirerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.mirerio.antifake.FaceEngineHandler;
import com.mirerio.antifake.FaceEngineHelper;
import com.mirerio.utils.Utils;
import com.landavan.authenverifysimple.R;

/**
 * @ClassName: TeachActivity
 * @Description: 使用教程activity
 * 
 */
public class TeachActivity extends Activity {
	private Button btnExperience;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_test_layout);
		init();
		btnExperience = (Button) findViewById(R.id.btn_experience);
		btnExperience.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeachActivity.this,
						MipcaActivityCapture.class);
				startActivity(intent);
				// Finishing removes the tutorial from the back stack, so going back from capture
				// does not return here.
				finish();
			}
		});
	}

	/**
	 * @Title: init
	 * @Description: 初始化TTS和人脸引擎
	 * @return void 返回类型
	 */
	private void init() {
		// 初始化TTS
		Utils.getInstance().initTTS(getApplicationContext());
		// 初始化人脸引擎
		int w = 800;
		int h = 800;
		// Two identical calls register two engines with the helper, each taken from the handler's
		// getFreeEngine.
		FaceEngineHelper.getInstance().addEngine(
				FaceEngineHandler.getInstance(getApplicationContext(), w, h)
						.getFreeEngine());
		FaceEngineHelper.getInstance().addEngine(
				FaceEngineHandler.getInstance(getApplicationContext(), w, h)
						.getFreeEngine());
	}
}
