/*
 * Decides whether a real person faces the camera without any liveness prompt. Each preview frame
 * given to handle is rotated and passed to the face engine on a pool thread. A pass needs
 * detectController consecutive frames with one face inside the set box and of high enough quality,
 * and then reports the photo and a real-person verdict. start also arms a timer of totalTime
 * seconds that reports the last error and a fake verdict if no pass came first. Listener callbacks
 * are posted to the main thread, and initFaceEngine must run before start.
 */
package com.mirerio.antifake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.am.fras.FaceEngine;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 不做活体指令的人脸核实：连续若干帧检测到一张质量合格的人脸后，回调照片并判定为真人
 */
public class VerifyHandler extends FaceEngineObject implements FaceProduction {
	private boolean isStart = false; //检测是否启动
	private boolean initSuccess = false; //检测是否初始化人脸引擎
	/**
	 * Set before a frame is handed to the pool and cleared in its finally block, so at most one
	 * frame is analysed at a time and frames arriving meanwhile are dropped.
	 */
	private volatile boolean busy = false; //当前帧是否在检测中
	private volatile boolean verifyDone = false; //是否完成人脸核实
	/**
	 * Holds the last kind of failure seen and is reported with the image when the timer expires;
	 * it stays 0 if no frame failed.
	 */
	private int errorEvent = 0; //错误事件，用于回调失败因素
	private int faceFrames = 0; //检测到合格人脸的帧数
	/**
	 * Counts failed frames since start; unlike faceFrames, a good frame does not reset it.
	 */
	private int unDetectedFrames = 0; //未检测到单张人脸的帧数
	/**
	 * Serves both as the number of consecutive good frames needed to pass and as the failed-frame
	 * count after which an error photo is kept.
	 */
	private int detectController = 10;
	/**
	 * In seconds: start schedules the timeout at totalTime * 1000 ms, so 10 gives 10000 ms.
	 */
	private int totalTime = 10;
	/**
	 * Allowed face box, compared with the box the engine finds in the rotated frame.
	 */
	private float left = 0, top = 0, right = 0, bottom = 0;
	private FaceEngine fe1; //人脸检测引擎
	private Timer timer; //检测过程时间计时器
	private Bitmap tempBitmap = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	VerifyHandler() {}

	@Override
	public void initFaceEngine(Context context, int livingController, int controller, int time, float openDegree,
			float closeDegree, float qualityDetectThreshold, float left, float top, float right, float bottom) {
		if (context == null) {
			throw new NullPointerException("context or camera is null");
		}
		fe1 = FaceEngineHelper.getInstance().getFirstEngine();
		this.initSuccess = true;
		this.detectController = controller;
		this.totalTime = time;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// The threshold lives in the shared OrderHelper, which detect consults through
		// isHighQuality.
		OrderHelper.getInstance().setQualityDetectThreshold(qualityDetectThreshold);
	}

	@Override
	public void registListener(OnFaceEngineListener l) {
		this.registFaceEngineListener(l);
	}

	@Override
	public void unRegistListener(OnFaceEngineListener l) {
		this.unregistFaceEngineListener(l);
	}

	@Override
	public void start() {
		if (!initSuccess) {
			throw new IllegalAccessError("init fail");
		}
		isStart = true;
		verifyDone = false;
		errorEvent = 0;
		faceFrames = 0;
		unDetectedFrames = 0;
		if (timer != null) {
			timer.cancel(); //再次启动时结束上一次的计时器
		}
		timer = new Timer();
		//总检测时间结束仍未核实则判定失败
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread hands the check to the main thread, where the success callbacks
				// also run; a frame that has already set verifyDone suppresses this failure even
				// if its own post has not run yet.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isStart && !verifyDone) {
							isStart = false;
							notifyListenersOnErrorImage(tempBitmap, errorEvent);
							notifyListenersIsFakeBody(true);
						}
					}
				});
			}
		}, totalTime * 1000);
	}

	@Override
	public void handle(final byte[] data, Camera camera, boolean flag) {
		// Frames are ignored before start, after a verdict, and while an earlier frame is still
		// being analysed.
		if (!isStart || verifyDone || busy) {
			return;
		}
		if (data == null || camera == null) {
			notifyListenersOnTerminate(FaceEngineConstants.DATA_ERROR);
			isStart = false;
			return;
		}
		// The size is read here, on the calling thread, and captured for the pool task.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		busy = true;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					detect(data, size.width, size.height);
				} finally {
					busy = false;
				}
			}
		});
	}

	private void detect(byte[] data, int width, int height) {
		// Only width*height bytes are copied, which is the luminance plane of the NV21 frame. For
		// example, a 4x2 frame becomes 2x4, and its first output row is column 3 read from top to
		// bottom.
		byte[] rotateYuv = new byte[width * height];
		int k = 0;
		//宽高颠倒，图像逆时针旋转90°
		for (int i = width - 1; i >= 0; i--) {
			for (int j = 0; j < height; j++) {
				rotateYuv[k++] = data[i + j * width];
			}
		}
		FaceEngine.DetectionResult dr = fe1.new DetectionResult();
		// The rotated sizes are passed, height before width; 1 is the only result accepted.
		int faceResult = fe1.detectFace(rotateYuv, height, width, dr);
		if (faceResult != 1) {
			faceFrames = 0; //合格人脸须连续
			// Once this count reaches detectController, each further failure stores its error kind
			// and a fresh photo for the timeout report.
			if (++unDetectedFrames >= detectController) {
				errorEvent = faceResult > 1 ? AntifakeHandler.FACE_DETECT_MULTI : AntifakeHandler.FACE_DETECT_FAIL;
				tempBitmap = toBitmap(data, width, height);
			}
			return;
		}
		// The face must lie inside the configured box; -2 is passed to listeners as the quality
		// value for this case.
		if (dr.left < left || dr.top < top || dr.bottom > bottom || dr.right > right) {
			errorEvent = FaceEngineConstants.FACE_OUT_OF_BOUND;
			faceFrames = 0;
			notifyLowQuality(-2f);
			return;
		}
		float quality = fe1.detectQuality(rotateYuv, height, width, dr.left, dr.top, dr.right, dr.bottom);
		if (!OrderHelper.getInstance().isHighQuality(quality)) {
			errorEvent = FaceEngineConstants.LOW_QUALITY;
			faceFrames = 0;
			notifyLowQuality(quality);
			return;
		}
		// For example, with detectController at 10, the tenth consecutive accepted frame reaches
		// the verdict.
		if (++faceFrames < detectController) {
			return;
		}
		// Set on the pool thread before posting, so later frames and the timer stop at once.
		verifyDone = true;
		tempBitmap = toBitmap(data, width, height);
		handler.post(new Runnable() {
			@Override
			public void run() {
				isStart = false;
				// Cancelling the timer keeps the timeout from also reporting a failure.
				timer.cancel();
				notifyListenersOnFaceVerify(tempBitmap);
				notifyListenersIsFakeBody(false);
			}
		});
	}

	/**
	 * Posts whatever photo tempBitmap holds at that moment, which may come from an earlier frame
	 * or be null.
	 */
	private void notifyLowQuality(final float quality) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyListenersOnLowQuality(tempBitmap, quality);
			}
		});
	}

	/** 预览帧转为照片，最大 640x480，旋转为竖屏 */
	private Bitmap toBitmap(byte[] data, int width, int height) {
		YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The rectangle crops from the top-left corner instead of scaling, so a 1280x720 frame
		// yields its top-left 640x480 region at JPEG quality 100.
		yuvimage.compressToJpeg(new Rect(0, 0, Math.min(width, 640), Math.min(height, 480)), 100, baos);
		byte[] jdata = baos.toByteArray();
		return ImageUtil.getRotateBitmap(BitmapFactory.decodeByteArray(jdata, 0, jdata.length), 270.0f);
	}

	@Override
	public void stop() {
		isStart = false;
		// Clearing initSuccess makes the next start throw until initFaceEngine is called again.
		initSuccess = false;
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void destroy() {
		// Drops the engine reference and the shared quality settings; initFaceEngine fetches the
		// engine again and sets the threshold anew.
		OrderHelper.getInstance().clearOrderHelper();
		fe1 = null;
	}
}
