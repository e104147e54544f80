/*
 * Records, plays, deletes and uploads one offline witness video stored at a per-user path under
 * the first external storage root. mCancelFlag drives the state: startRecording moves it to "2",
 * and stopRecording to "1", or back to "0" when the recorder produced nothing. deleteVideo sets it
 * to "0", and playVideo needs "1". A ticker counts seconds while recording and stops at
 * longestTime, while stopRecording refuses to stop before shortestTime. Five buttons send clicks
 * to one OfflineVideoController. uploadVideo sends the file through UploadVideoRequest, and
 * UploadVideoAction then queries the review queue through getQueueParameter.
 */
package com.jalvirex.mobile.video.activities;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.utils.DirectoryLoader;
import com.jalvirex.mobile.video.controller.OfflineVideoController;
import com.jalvirex.mobile.video.requests.UploadVideoRequest;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 离线视频见证：录制、播放、删除、上传视频
 */
public class OfflineVideoActivity extends BasicActivity {

	/** 上传后查询审核排队结果 */
	public interface QueueCallBack {
		void handleResult(Bundle bundle);

		void exception(String message);
	}

	/**
	 * The most recently created instance; onDestroy clears it only if it still points to that
	 * activity.
	 */
	private static OfflineVideoActivity instance;
	public static String jsessionid;

	/** 1 录制，2 重新录制 */
	public String videoFlag = "1";
	/** 0 未录制，1 已录制，2 录制中 */
	public String mCancelFlag = "0";

	private String userId;
	private String userName;
	private String autenticationType;
	/**
	 * Limits in seconds, parsed from the longestTime and shortestTime extras.
	 */
	private int longestTime;
	private int shortestTime;
	/**
	 * Seconds elapsed in the current recording, reset by each startRecording.
	 */
	private int recordSeconds;
	private File videoFile;
	private Camera camera;
	private MediaRecorder recorder;
	private SurfaceView surfaceView;
	private VideoView videoView;
	private TextView recordTime;
	private Button btnVideo;
	private Button btnStop;
	/**
	 * Created with the activity, so it posts the ticker to the main thread's looper and the ticker
	 * may touch views.
	 */
	private Handler handler = new Handler();

	/** 每秒更新录制时间，到最长时间自动停止 */
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// For example, at 75 seconds the label shows "01:15".
			recordSeconds++;
			recordTime.setText(String.format("%02d:%02d", recordSeconds / 60, recordSeconds % 60));
			// At the limit it stops and does not repost; otherwise it schedules itself one second
			// later.
			if (recordSeconds >= longestTime) {
				stopRecording();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public static OfflineVideoActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_offline_video);
		instance = this;
		userId = getIntent().getStringExtra("user_id");
		userName = getIntent().getStringExtra("user_name");
		autenticationType = getIntent().getStringExtra("autentication_type");
		jsessionid = getIntent().getStringExtra("jsessionid");
		// Both extras must be decimal integers; parseInt throws on null or other text, and
		// onCreate fails.
		longestTime = Integer.parseInt(getIntent().getStringExtra("longestTime"));
		shortestTime = Integer.parseInt(getIntent().getStringExtra("shortestTime"));
		// Saved under the configured VIDEO_SAVE_PATH as "<userId>_offline.mp4", for example
		// "42_offline.mp4", so each new recording writes to the same file.
		videoFile = new File(DirectoryLoader.getExtSDCardPaths().get(0) + ConfigStore.getConfigValue("business", "VIDEO_SAVE_PATH"),
				userId + "_offline.mp4");

		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		videoView = (VideoView) findViewById(R.id.videoView);
		recordTime = (TextView) findViewById(R.id.tv_record_time);
		btnVideo = (Button) findViewById(R.id.btn_video);
		btnStop = (Button) findViewById(R.id.btn_video_cancel);

		OfflineVideoController controller = new OfflineVideoController();
		// All five buttons use event id 7974913 and one shared controller.
		registerListener(7974913, btnVideo, controller);
		registerListener(7974913, btnStop, controller);
		registerListener(7974913, findViewById(R.id.btn_delete), controller);
		registerListener(7974913, findViewById(R.id.btn_upload), controller);
		registerListener(7974913, findViewById(R.id.btn_play), controller);
	}

	public void startRecording() {
		// Creates the folder first, because MediaRecorder does not create missing directories.
		videoFile.getParentFile().mkdirs();
		try {
			camera = Camera.open(1);
			// MediaRecorder can use the camera only after it is unlocked. The setters below follow
			// MediaRecorder's required order: sources, output format, encoders, output, prepare,
			// start.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(videoFile.getPath());
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Logger.info(OfflineVideoActivity.class, "录像失败", e);
			// Frees whatever was set up, so the next attempt can open the camera again.
			release();
			Toast.makeText(this, "无法打开摄像头，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// State and UI change only after start succeeds, so a failed start leaves the screen as it
		// was.
		mCancelFlag = "2";
		recordSeconds = 0;
		recordTime.setText("00:00");
		surfaceView.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);
		btnVideo.setVisibility(View.GONE);
		btnStop.setVisibility(View.VISIBLE);
		// The first tick comes one second in, turning the label to "00:01".
		handler.postDelayed(ticker, 1000);
	}

	public void stopRecording() {
		// Does nothing unless recording, for example a tick arriving after a manual stop.
		if (!"2".equals(mCancelFlag)) {
			return;
		}
		// For example, with shortestTime 5 a stop at 3 seconds only toasts; recording and the
		// ticker go on.
		if (recordSeconds < shortestTime) {
			Toast.makeText(this, "视频录制不能少于" + shortestTime + "秒", Toast.LENGTH_SHORT).show();
			return;
		}
		handler.removeCallbacks(ticker);
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid data was recorded.
			recorder.stop();
		} catch (RuntimeException e) {
			Logger.info(OfflineVideoActivity.class, "停止录像失败", e);
			release();
			videoFile.delete(); // 没有录到有效数据，视频不可用
			mCancelFlag = "0";
			btnVideo.setVisibility(View.VISIBLE);
			btnStop.setVisibility(View.GONE);
			Toast.makeText(this, "视频录制失败，请重新录制", Toast.LENGTH_SHORT).show();
			return;
		}
		// Releasing the recorder and camera lets the next startRecording open camera 1 again.
		release();
		mCancelFlag = "1";
		// "2" puts the main button into re-record mode, matching its new label.
		videoFlag = "2";
		btnVideo.setText("重新录制");
		btnVideo.setVisibility(View.VISIBLE);
		btnStop.setVisibility(View.GONE);
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/** 删除已录制的视频后重新录制 */
	public void videoAgain() {
		// The old file is removed first; the new recording writes to the same path.
		videoFile.delete();
		startRecording();
	}

	/**
	 * Button visibility is left as is; only the flags, label and file change.
	 */
	public void deleteVideo() {
		videoFile.delete();
		mCancelFlag = "0";
		videoFlag = "1";
		recordTime.setText("00:00");
		btnVideo.setText("录制");
		Toast.makeText(this, "视频已删除", Toast.LENGTH_SHORT).show();
	}

	public void playVideo() {
		// Only a finished recording ("1") can play; "0" and "2" show a toast.
		if (!"1".equals(mCancelFlag)) {
			Toast.makeText(this, "亲，您还没有录制完成视频", Toast.LENGTH_SHORT).show();
			return;
		}
		surfaceView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		videoView.setVideoPath(videoFile.getPath());
		videoView.start();
	}

	public void uploadVideo() {
		Parameter param = new Parameter();
		param.addParameter("user_id", userId);
		param.addParameter("user_name", userName);
		param.addParameter("autentication_type", autenticationType);
		param.addParameter("jsessionid", jsessionid);
		// The upload result is handled by UploadVideoAction.
		param.addParameter("video", new FileBody(videoFile));
		startTask(new UploadVideoRequest(param));
	}

	/** 审核排队查询的参数 */
	public Parameter getQueueParameter() {
		// Only user_id and jsessionid; UploadVideoAction uses this for the queue query after a
		// successful upload.
		Parameter param = new Parameter();
		param.addParameter("user_id", userId);
		param.addParameter("jsessionid", jsessionid);
		return param;
	}

	@Override
	protected void onDestroy() {
		// Removing the ticker keeps it from touching views after destroy; release frees the camera
		// if recording was still running.
		handler.removeCallbacks(ticker);
		release();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
