/*
 * Liveness check with a recorded clip. onResume opens the first front-facing camera and passes
 * every preview frame to a FaceProduction engine chosen and tuned from VideoConfig. The start
 * button begins recording the same camera to face.mp4 and starts the engine. Through the listener
 * methods, onOrderPublish announces open-mouth or blink and turns on liveness handling,
 * onFaceVerify keeps a copy of the face, and isFakeBody ends recording and then fails or uploads
 * the photo. faceVerify, getVideoService, UploadVideo and doActivity are public steps not called
 * here; each starts one ThreadPool request, or for doActivity shows the result.
 */
package com.mirerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.landavan.authenverifysimple.R;
import com.mirerio.antifake.AntifakeHandler;
import com.mirerio.antifake.FaceEngineConstants;
import com.mirerio.antifake.FaceProduction;
import com.mirerio.antifake.FaceProductionIndustory;
import com.mirerio.antifake.OnFaceEngineListener;
import com.mirerio.config.HttpConfig;
import com.mirerio.config.VideoConfig;
import com.mirerio.requests.FaceVerifyRequest;
import com.mirerio.requests.GetVideoServiceRequest;
import com.mirerio.requests.UploadPhotoRequest;
import com.mirerio.requests.UploadVideoRequest;
import com.mirerio.utils.ThreadPool;
import com.mirerio.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.apache.http.entity.mime.content.FileBody;

/**
 * @ClassName: MipcaActivityCapture
 * @Description: 活体检测：预览帧交给人脸引擎，按指令检测并录像；
 *               通过后上传照片、人脸比对、上传视频，结果交给 ActivityIndex
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback, OnFaceEngineListener {
	/**
	 * The most recently created instance; it is never cleared in this class.
	 */
	private static MipcaActivityCapture instance;
	public static String url;
	public static String jsessionid;
	/**
	 * onCreate resets it to null and showResult forwards it; nothing else in this class assigns
	 * it.
	 */
	public static String pass_flag;
	/**
	 * Static, so the result page can read the face image without it going into the intent.
	 */
	public static Bitmap tempBitmap;

	private String user_id;
	private String id_no;
	/**
	 * From the failFlag extra with default 0; it is only passed on to the result page.
	 */
	private int failFlag;
	/**
	 * Chooses which event constants onOrderPublish compares against.
	 */
	private int productionType;
	private FaceProduction faceProduction;
	/**
	 * False until the first order; handed to the engine with every frame.
	 */
	private boolean startAnti = false; // 指令发出后开始活体检测
	private Bitmap faceBitmap;
	private Camera camera;
	private MediaRecorder recorder;
	private File videoFile;
	private SurfaceView surface;
	private TextView topTips;
	private Button start;

	public static MipcaActivityCapture getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		instance = this;
		Intent intent = getIntent();
		user_id = extra(intent, "user_id");
		id_no = extra(intent, "id_no");
		jsessionid = extra(intent, "jsessionid");
		// A url extra wins; otherwise VIDEO_SERVER_URL from HttpConfig is used.
		url = intent.getStringExtra("url") == null ? HttpConfig.getString("VIDEO_SERVER_URL") : intent.getStringExtra("url");
		failFlag = intent.getIntExtra("failFlag", 0);
		// Cleared on each launch so a value from an earlier run is not forwarded.
		pass_flag = null;
		// App-specific external files folder; the fixed name means each run overwrites the last
		// clip.
		videoFile = new File(getExternalFilesDir(null), "face.mp4");

		surface = (SurfaceView) findViewById(R.id.surface);
		topTips = (TextView) findViewById(R.id.top_tips);
		start = (Button) findViewById(R.id.start);

		// Falls back to FACE_ANTIFAKE when FACE_PRODUCTION is not configured.
		productionType = VideoConfig.getInt("FACE_PRODUCTION", FaceProductionIndustory.FACE_ANTIFAKE);
		faceProduction = FaceProductionIndustory.createFaceProduction(productionType);
		// Each tuning value has a default, for example MOUTH_OPEN becomes 0.4f when unset; the
		// face box defaults to 0, 0, 480, 640.
		faceProduction.initFaceEngine(this, VideoConfig.getInt("LIVING_CONTROLLER", 2),
				VideoConfig.getInt("DETECT_FRAMES", 10), VideoConfig.getInt("TOTAL_TIME", 10),
				floatConfig("MOUTH_OPEN", "0.4"), floatConfig("MOUTH_CLOSE", "0.2"), floatConfig("QUALITY", "0.015"),
				floatConfig("FACE_LEFT", "0"), floatConfig("FACE_TOP", "0"),
				floatConfig("FACE_RIGHT", "480"), floatConfig("FACE_BOTTOM", "640"));
		faceProduction.registListener(this);

		start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the button keeps recording and the engine from starting twice.
				start.setVisibility(View.GONE);
				topTips.setText(R.string.faceVerifyTips);
				// Recording starts before the engine, so the clip covers the whole check.
				startRecording();
				faceProduction.start();
			}
		});
	}

	/**
	 * Turns a missing extra into "" so the request args and result extras never carry null for
	 * these keys.
	 */
	private static String extra(Intent intent, String key) {
		return intent.getStringExtra(key) == null ? "" : intent.getStringExtra(key);
	}

	/**
	 * parseFloat throws if the configured text is not a number.
	 */
	private static float floatConfig(String key, String defValue) {
		return Float.parseFloat(VideoConfig.getString(key, defValue));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened here and released in onPause, so the camera is held only while the screen is in
		// front.
		camera = Camera.open(frontCamera());
		try {
			camera.setPreviewDisplay(surface.getHolder());
		} catch (Exception e) {
			Log.e("MipcaActivityCapture", "预览失败", e);
		}
		// Each preview frame now reaches onPreviewFrame.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recording stops before the camera is released, because the recorder is using it.
		stopRecording();
		faceProduction.stop();
		if (camera != null) {
			// The callback is cleared first so no frame is delivered for a camera about to be
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed before the engine is destroyed.
		faceProduction.unRegistListener(this);
		faceProduction.destroy();
	}

	private static int frontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// For example, with two cameras where index 1 faces front, this returns 1; with no front
		// camera it returns 0.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// startAnti tells the engine whether an order is active yet.
		faceProduction.handle(data, camera, startAnti);
	}

	/** 录制检测过程的视频 */
	private void startRecording() {
		try {
			// MediaRecorder can use the camera only after it is unlocked.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(videoFile.getPath());
			recorder.setPreviewDisplay(surface.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e("MipcaActivityCapture", "录像失败", e);
			// Frees a half-built recorder and relocks the camera, so preview and release still
			// work.
			if (recorder != null) {
				recorder.release();
			}
			recorder = null;
			if (camera != null) {
				camera.lock();
			}
		}
	}

	private void stopRecording() {
		if (recorder != null) {
			try {
				// stop throws when nothing was recorded; the recorder is released either way.
				recorder.stop();
			} catch (RuntimeException e) {
				Log.e("MipcaActivityCapture", "停止录像失败", e);
			}
			recorder.release();
			recorder = null;
			if (camera != null) {
				// Relocking hands the camera back to this activity for preview and release.
				camera.lock();
			}
		}
	}

	private void showTips(final int resId) {
		// Posts to the UI thread, so the engine may report from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				topTips.setText(resId);
			}
		});
	}

	@Override
	public void onOrderPublish(int event) {
		int order;
		if (productionType == FaceProductionIndustory.FACE_ANTIFAKE) {
			// Anything other than the open-mouth event is treated as blink.
			order = event == AntifakeHandler.OPEN_MOUTH_ORDER ? R.string.openMouth : R.string.blink;
		} else {
			order = event == FaceEngineConstants.ORDER_OPEN_MOUTH ? R.string.openMouth : R.string.blink;
		}
		// From here on, frames are handled in liveness mode.
		startAnti = true;
		topTips.setText(order);
		Utils.getInstance().speak(getString(order));
	}

	@Override
	public void onNoOrderPublished(int code) {
		showTips(R.string.antifakeTips);
	}

	@Override
	public void onFaceVerify(Bitmap fakeBitmap) {
		// 检测器销毁时会回收它自己的图，结果页用的是一份拷贝
		faceBitmap = fakeBitmap == null ? null : fakeBitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override
	public void isFakeBody(boolean isFake) {
		// Recording ends before the outcome, so the clip is complete before any upload.
		stopRecording();
		// A missing face image counts as a failure, so tempBitmap may be null on the result page.
		if (isFake || faceBitmap == null) {
			tempBitmap = faceBitmap;
			showResult(0);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 85, encoded with NO_WRAP so the Base64 text has no line breaks.
		faceBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		HashMap<String, String> args = args();
		args.put("photo", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		// Sends session, user_id, id_no and the photo.
		ThreadPool.getInstance().start(new UploadPhotoRequest(this, args));
	}

	@Override
	public void onTerminate(int code) {
		showTips(R.string.system_error);
	}

	@Override
	public void onErrorImage(Bitmap fakeBitmap, int code) {
		showTips(R.string.lowQualityPic);
	}

	@Override
	public void onLowQuality(Bitmap bitmap, float quality) {
		showTips(R.string.lowQuality);
	}

	private HashMap<String, String> args() {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("jsessionid", jsessionid);
		args.put("user_id", user_id);
		args.put("id_no", id_no);
		return args;
	}

	/** 照片上传后进行人脸比对 */
	public void faceVerify(int responseCode) {
		// responseCode is ignored; this behaves the same as faceVerify().
		faceVerify();
	}

	public void faceVerify() {
		ThreadPool.getInstance().start(new FaceVerifyRequest(this, args()));
	}

	public void getVideoService() {
		ThreadPool.getInstance().start(new GetVideoServiceRequest(this, args()));
	}

	/** 把检测过程的视频上传到视频服务 */
	public void UploadVideo(String uploadToken, String gateway, String loadBalaneFlag) {
		// Copies the base args into an Object map so the FileBody can be added.
		HashMap<String, Object> args = new HashMap<String, Object>(args());
		args.put("uploadToken", uploadToken);
		args.put("gateway", gateway);
		// The clip recorded during detection.
		args.put("video", new FileBody(videoFile));
		ThreadPool.getInstance().start(new UploadVideoRequest(this, args));
	}

	public void doActivity() {
		// Shows the face comparison result (flag 1) with the face copy kept by onFaceVerify.
		tempBitmap = faceBitmap;
		showResult(1);
	}

	/** 进入结果页：flag 0 活体检测失败，1 人脸比对结果 */
	private void showResult(int flag) {
		// Carries both flags, the session, user details, url and failFlag to ActivityIndex; the
		// bitmap goes through tempBitmap.
		Intent intent = new Intent(this, ActivityIndex.class);
		intent.putExtra("flag", flag);
		intent.putExtra("pass_flag", pass_flag);
		intent.putExtra("user_id", user_id);
		intent.putExtra("id_no", id_no);
		intent.putExtra("jsessionid", jsessionid);
		intent.putExtra("url", url);
		intent.putExtra("failFlag", failFlag);
		startActivity(intent);
		// Finishing means Back from the result page does not return to this screen.
		finish();
	}
}
