/*
 * Runs a face liveness check on camera preview frames. handle() hands each frame to FaceTask on
 * the first engine, and to DetectTask on the second once an order has been published, with at most
 * one task of each kind at a time. FaceTask first checks the face and posts the verify result; the
 * handler then publishes random open-mouth or blink orders, judges the replies and finally reports
 * pass or fake. The worker threads and the handler share the flags fakeBody, startAnti and
 * endAnti, plus errorEvent and tempBitmap. initFaceEngine must run before start(), and start()
 * arms a timer that ends the check after totalTime seconds.
 */
package com.mirerio.antifake;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.am.fras.FaceEngine;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 新流程解决方案逻辑处理的实现类
 *
 */

@SuppressLint("HandlerLeak")
public class ComplexHandler extends FaceEngineObject implements FaceProduction {

	/** is engine start */
	private boolean isStart = false;
	/**
	 * Set by initFaceEngine and cleared by stop(), so each stop() needs a new initFaceEngine
	 * before start().
	 */
	private boolean initSuccess = false;
	private boolean startAnti = false;
	private boolean startDetect = false;
	private boolean endAnti = false;
	private boolean fakeBody = false;
	private boolean fakeBodyCal = true;
	private boolean eyeCal = true;
	/**
	 * Only true after a closed-mouth verification; the timeout reports an error image if it is
	 * still false.
	 */
	private boolean verifyDone = false;
	/**
	 * Counts frames since start(); the first FaceTask of a session is created only on frame 1.
	 */
	private int threadStartController = 0;
	/**
	 * Holds FACE_DETECT_FAIL, FACE_DETECT_MULTI, FAKE_BODY or LOW_QUALITY, or 0; it is sent with
	 * tempBitmap when the timer fires.
	 */
	private int errorEvent = 0;
	/** Detect controller */
	private AtomicInteger controller;
	/** No face detected controller */
	private AtomicInteger unDetectedFaceController;
	/** About bitmap detect from camera */
	private Bitmap tempBitmap = null;
	/** Context from host application */
	private Context cx;
	/** Timer for the total detection time */
	private Timer timer;
	private Timer randomTimer;
	private int detectController = 10;
	private int totalTime = 10;
	/** Open & close mouth */
	private int MAX_ORDER_NUM = 2;
	private int orderNum = 0;
	/** Message for moving to the next order step */
	public static final int RANDOM_DURATION = 3;
	/** Face engines for algorithm */
	private FaceEngine fe1;
	private FaceEngine fe2;
	/** Params for convert byte to bitmap */
	private int width;
	private int height;
	/** Message for track execute phase */
	public static final int FACE_DETECT = 0;
	/** Message for track execute phase */
	public static final int DETECT_SHUT_UP = 1;
	/** Message for track execute phase */
	public static final int FACE_VERIFY = 2;
	/** Message for track execute phase */
	public static final int OPEN_MOUTH_ORDER = 4;
	/** Message for track execute phase */
	public static final int BEFORE_ANTI = 5;
	/** Message for track execute phase */
	public static final int AFTER_ANTI = 6;
	/** Message for track execute phase */
	public static final int EVENT_TIMER = 7;
	/** Message for track execute phase */
	public static final int NOTIFY_LOW_QUALITY = 8;
	/** Message for track execute phase */
	public static final int ANTI_FAKE = 9;
	/** Message for track face detect error */
	public static final int FACE_DETECT_FAIL = 11;
	/**
	 * Error codes kept in errorEvent; LOW_QUALITY matches FaceEngineConstants.LOW_QUALITY (14).
	 */
	public static final int FAKE_BODY = 12;
	public static final int FACE_DETECT_MULTI = 13;
	public static final int LOW_QUALITY = 14;
	private DetectTask mDetectTask;
	private FaceTask mFaceTask;
	/** Handler for thread work the same as timer task */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, so background tasks reach listeners
			// only through these messages.
			switch (msg.what) {
			case FACE_VERIFY:
				notifyListenersOnFaceVerify(tempBitmap);
				verifyDone = true;
				break;
			// With MAX_ORDER_NUM 2 and orderNum 0, the verify result and the first answered order
			// each publish an order, and the third RANDOM_DURATION ends the check; orderNum is
			// reset by stop(), not start().
			case RANDOM_DURATION:
				if (orderNum < MAX_ORDER_NUM) {
					handler.sendEmptyMessage(BEFORE_ANTI);
				} else {
					handler.sendEmptyMessage(AFTER_ANTI);
				}
				orderNum++;
				break;
			case BEFORE_ANTI: // start anti
				// Lets handle() start DetectTask, which marks fakeBody on any frame without
				// exactly one face.
				startDetect = true;
				int order = OrderHelper.getInstance().getRandomOrder();
				// Values other than 0 and 1 publish nothing and leave currentEvent unchanged.
				if (0 == order) { // open mouth command
					currentEvent = MOUTH;
					notifyListenersOnOrderPublish(FaceEngineConstants.ORDER_OPEN_MOUTH);
				}
				if (1 == order) { // blink command
					currentEvent = EYE;
					notifyListenersOnOrderPublish(FaceEngineConstants.ORDER_BLINK);
				}
				break;
			case AFTER_ANTI: // end anti
				startAnti = false;
				endAnti = true;
				// fakeBodyCal and eyeCal only drop to false after a detected open mouth or blink,
				// so a pass needs one of each and no fakeBody; two mouth orders leave eyeCal true
				// and fail.
				if (!fakeBody && !fakeBodyCal){
					stepMouth  = true;
				}else {
					stepMouth  = false;
				}
				if (!fakeBody && !eyeCal){
					stepEye = true;
				}else {
					stepEye  = false;
				}
				if (stepEye && stepMouth){
					System.out.println("活体检测结果为通过");
					notifyListenersIsFakeBody(false);
				}else {
					notifyListenersIsFakeBody(true);
				}
				/* Cancel the timer */
				if (null != timer)
					timer.cancel();
				// Timers are cancelled so the timeout cannot send AFTER_ANTI a second time.
				if (null != randomTimer)
					randomTimer.cancel();
				break;
			case EVENT_TIMER:
				if (null != timer) {
					// One-shot timeout: totalTime 10 schedules it after 10000 ms.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// Reports the snapshot when an error was recorded, or with code 0 when
							// verification never succeeded.
							if (errorEvent != 0) {
								notifyListenersOnErrorImage(tempBitmap, errorEvent);
							} else if (!verifyDone){
								notifyListenersOnErrorImage(tempBitmap, errorEvent);
							}
							// If the orders have not finished, the check is forced to end; when no
							// order phase began, listeners first hear that none was published.
							if (!endAnti) {
								if (!startAnti) {
									notifyListenersOnNoOrderPublished(0);
								}
								handler.sendEmptyMessage(AFTER_ANTI);
							}
						}
					}, totalTime * 1000);
				}
				break;
			case NOTIFY_LOW_QUALITY:
				float quality = (float) msg.obj;
				notifyListenersOnLowQuality(tempBitmap, quality);
				break;
			case ANTI_FAKE:
				// Replies are ignored outside the order phase, and also once fakeBody is set, so a
				// spoof can only end through the timeout.
				if (startAnti) {
					if (currentEvent == MOUTH) {
						float mouthResult = (float) msg.obj;
						if (!fakeBody){
							System.out.println("mouth:" + mouthResult);
							// OrderHelper holds the open threshold; one open reading completes the
							// mouth order and requests the next step.
							if(OrderHelper.getInstance().isOpen( mouthResult)){
								System.out.println("mouth final:" + mouthResult);
								fakeBodyCal = false;
								handler.sendEmptyMessage(RANDOM_DURATION);
							} else {
								fakeBodyCal = true;
							}
						}
				}
				if (currentEvent == EYE) {
					int code = (int) msg.obj;
					if (!fakeBody) {
						// Eye codes build up in OrderHelper until it sees a blink.
						OrderHelper.getInstance().addEyeAction(code);
						if(OrderHelper.getInstance().isBlink()){
							eyeCal = false;
							handler.sendEmptyMessage(RANDOM_DURATION);
						}else {
							eyeCal = true;
						}
					}
				}
			}
			default:
				break;
			}
		}
	};

	/** Order events */
	private final int MOUTH = 21;
	private final int EYE = 22;
	/** Current order index */
	private int currentEvent = 0;
	/**
	 * Bounds given to initFaceEngine.
	 */
	private float left = 0;
	private float top = 0;
	private float right = 0;
	private float bottom = 0;

	/**
	 * Constructor
	 * 
	 */
	ComplexHandler() {
	}

	@Override
	public void registListener(OnFaceEngineListener faceEngineListener) {
		registFaceEngineListener(faceEngineListener);
	}

	@Override
	public void initFaceEngine(Context cx, int controller, int detectController, int totalTime, float mouthOpenThreshold,
			float mouthCloseThreshold, float qualityDetectThreshold, float left, float top, float right,
			float bottom) {
		if (null == cx) {
			throw new NullPointerException("context or camera is null");
		}
		this.cx = cx;
		// Thresholds go into the shared OrderHelper singleton, which every check on this handler
		// reads.
		OrderHelper.getInstance().setLivingController(controller);
		OrderHelper.getInstance().setMouthOpenThreshold(mouthOpenThreshold);
		OrderHelper.getInstance().setMouthCloseThreshold(mouthCloseThreshold);
		OrderHelper.getInstance().setQualityDetectThreshold(qualityDetectThreshold);
		fe1 = FaceEngineHelper.getInstance().getFirstEngine();
		fe2 = FaceEngineHelper.getInstance().getSecondEngine();
		initSuccess = true;
		this.totalTime = totalTime;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.detectController = detectController;
	}

	@Override
	public void start() {
		if (!initSuccess) {
			throw new IllegalAccessError("init fail");
		}
		isStart = true;
		startAnti = false;
		endAnti = false;
		controller = new AtomicInteger(0);
		threadStartController = 0;
		fakeBody = false;
		fakeBodyCal = true;
		verifyDone = false;
		errorEvent = 0;
		unDetectedFaceController = new AtomicInteger(0);
		if (null != timer) timer.cancel(); // a new start ends the earlier timers
		if (null != randomTimer) randomTimer.cancel();
		// A cancelled java.util.Timer cannot schedule again, so new ones are made each start.
		timer = new Timer();
		randomTimer = new Timer();
		handler.sendEmptyMessage(EVENT_TIMER);
	}

	@Override
	public void handle(byte[] data, Camera camera, boolean isStartAnti) {
		startAnti = isStartAnti;
		// Frames after a DATA_ERROR or after the check ends are dropped until start() runs again.
		if (isStart && !endAnti) {
			if (data == null || camera == null) {
				notifyListenersOnTerminate(FaceEngineConstants.DATA_ERROR);
				isStart = false;
				return;
			}
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			// Tasks read these shared sizes when they run, not when they were created.
			width = size.width;
			height = size.height;

			if (null != data) {
				threadStartController++;
				if (mFaceTask != null) {
					// A finished task is replaced with one for this frame, a pending one is
					// cancelled, and while one runs the frame is dropped, so frames are skipped
					// rather than queued.
					switch (mFaceTask.getStatus()) {
					case FINISHED:
						mFaceTask = new FaceTask(data, fe1);
						mFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;
					case PENDING:
						mFaceTask.cancel(false);
						break;
					case RUNNING:
						break;
					default:
						break;
					}
				} else {
					if (threadStartController == 1) {
						 mFaceTask = new FaceTask(data, fe1);
						 mFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				if (mDetectTask != null) {
					switch (mDetectTask.getStatus()) {
					case FINISHED:
						mDetectTask = new DetectTask(data, fe2);
						mDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;
					case PENDING:
						mDetectTask.cancel(false);
						break;
					case RUNNING:
						break;
					default:
						break;
					}
				} else {
					// DetectTask only begins once BEFORE_ANTI has published an order.
					if (startDetect) {
						 mDetectTask = new DetectTask(data, fe2);
						 mDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				
			}
		}
	}

	@Override
	public void stop() {
		isStart = false;
		initSuccess = false;
		if (null != timer) {
			timer.cancel();
		}
		if (null != randomTimer) {
			randomTimer.cancel();
		}
		startAnti = false;
		// Unlike start(), also resets the order count, step results and eyeCal, and restores
		// totalTime and detectController to 10.
		startDetect = false;
		endAnti = false;
		fakeBody = false;
		fakeBodyCal = true;
		eyeCal = true;
		verifyDone = false;
		threadStartController = 0;
		errorEvent = 0;
		totalTime = 10;
		detectController = 10;
		stepMouth = false;
		stepEye = false;
		orderNum = 0;
	}

	@Override
	public void destroy() {
		OrderHelper.getInstance().clearOrderHelper();
		// With the engines cleared, any later task throws "Need a free faceengine!".
		fe1 = null;
		fe2 = null;
		if (null != tempBitmap)
			tempBitmap.recycle();
	}

	@Override
	public void unRegistListener(OnFaceEngineListener onFaceEngineListener) {
		unregistFaceEngineListener(onFaceEngineListener);
	}

	/**
	 * 异步算法检测
	 * 
	 */
	private class FaceTask extends AsyncTask<Void, Void, Void> {

		private FaceEngine engine;
		private byte[] mData;

		public FaceTask(byte[] data, FaceEngine engine) {
			this.mData = data;
			this.engine = engine;
		}

		@SuppressLint("UseSparseArrays")
		@SuppressWarnings("resource")
		@Override
		protected Void doInBackground(Void... arg0) {
			if (null == engine) {
				throw new NullPointerException("Need a free faceengine!");
			}
			// Only the first width*height bytes of the NV21 frame (the luminance plane) are used
			// for detection.
			if (0 != mData.length) {
				int width = ComplexHandler.this.width, height = ComplexHandler.this.height; //this frame's size, cropped below
				/* rotate the luminance plane of the preview frame */
				byte[] rotateYuv = new byte[width * height];
				int k = 0;
				// Reads columns from right to left and writes each as a row, turning the image 90°
				// counter-clockwise: a 640x480 frame becomes 480 wide and 640 tall.
				for (int i = width - 1; i >= 0; i--) {
					for (int j = 0; j < height; j++) {
						rotateYuv[k++] = mData[width * j + i];
					}
				}
				int rotateWidth = height;
				int rotateHeight = width;
				// In the order phase the verify steps below are skipped; a mouth reading goes to
				// the handler only for exactly one face with a non-negative result, and anything
				// else marks fakeBody.
				if (startAnti) {
					if (currentEvent == MOUTH) {
						FaceEngine.DetectionResult detectResult = engine.new DetectionResult();
						int faceCount = engine.detectFace(rotateYuv, rotateWidth, rotateHeight, detectResult);
						if(faceCount == 1){
							float mouthResult = engine.checkMouthCloseByRect(rotateYuv, rotateWidth , rotateHeight,detectResult);
							System.out.println("mouth anti face:" + mouthResult);
							if (mouthResult >= 0){
								Message msg = new Message();
								msg.what = ANTI_FAKE;
								msg.obj = mouthResult;
								handler.sendMessage(msg);
							}else {
								fakeBody = true;
							}
						}	else {
							fakeBody = true;
						}					
					}
					if (currentEvent == EYE) {
						int code = engine.checkEyeAction(rotateYuv, rotateWidth, rotateHeight);
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = code;
						handler.sendMessage(msg);
					}

					return null;
				}
				FaceEngine.DetectionResult detectResult = engine.new DetectionResult();
				int faceCount = engine.detectFace(rotateYuv, rotateWidth, rotateHeight, detectResult);
				// Every frame's top-left corner is added to OrderHelper's history, whatever the
				// face count.
				HashMap<Float, Float> map = new HashMap<Float, Float>();
				map.put(detectResult.left, detectResult.top);
				OrderHelper.getInstance().addDetectResult(map);
				if (faceCount == 1) {
					controller.incrementAndGet();
					// Quality is checked only once detectController single-face frames have been
					// counted; with 10, from the tenth one on.
					if (controller.get() >= detectController) {
						float qualityResult = engine.detectQuality(rotateYuv, rotateWidth, rotateHeight, detectResult.left, detectResult.top, detectResult.right, detectResult.bottom);
						System.out.println("qualityResult:" + qualityResult);
						if (OrderHelper.getInstance().isHighQuality(qualityResult)){
							float mouthResult = engine.checkMouthCloseByRect(rotateYuv, rotateWidth , rotateHeight,detectResult);
							System.out.println("mouth verify face:" + mouthResult);
							// A negative mouth result posts nothing, so the next single-face frame
							// is tried.
							if (mouthResult >= 0){
								YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// The JPEG takes a region at most 640x480 from the top-left
								// corner; a 1280x720 frame gives 640x480. The YuvImage above still
								// uses the full size.
								if( width > 640 ){
									width = 640;
		 						}
								if( height > 480){
									height = 480;
								 }
								yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
								byte[] jdata = baos.toByteArray();
								Bitmap bmp = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
								Bitmap rotaBitmap = ImageUtil.getRotateBitmap(bmp, 270);
								// A mutable ARGB_8888 copy becomes the snapshot shared with
								// listeners, and the rotated bitmap is recycled.
								tempBitmap = rotaBitmap.copy(Bitmap.Config.ARGB_8888, true);
								rotaBitmap.recycle();
								if (OrderHelper.getInstance().isClose(mouthResult)) {
									errorEvent = 0;
									fakeBody = false;
									Message msg = new Message();
									msg.what = FACE_VERIFY;
									handler.sendMessage(msg);
								} else {
									errorEvent = FAKE_BODY;
									fakeBody = true;	
								}
								// Sent for both open and closed mouths, so the order phase starts
								// in either case; an open mouth has already set fakeBody, so the
								// check cannot pass.
								Message msg = new Message();
								msg.what = RANDOM_DURATION;
								handler.sendMessage(msg);
							}
							return null;
						} else if (controller.get() == detectController) { // low quality and timing
							YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							if( width > 640 ){
								width = 640;
	 						}
							if( height > 480){
								height = 480;
							 }
							yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
							byte[] jdata = baos.toByteArray();
							Bitmap bmp = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
							Bitmap rotaBitmap = ImageUtil.getRotateBitmap(bmp, 270);
							tempBitmap = rotaBitmap.copy(Bitmap.Config.ARGB_8888, true);
							rotaBitmap.recycle();
							errorEvent = LOW_QUALITY;
							fakeBody = true;
							Message msg = new Message();
							msg.what = NOTIFY_LOW_QUALITY;
							msg.obj = qualityResult;
							handler.sendMessage(msg);
							return null;
						} else {
							return null;
						}
					}
				} else {
					unDetectedFaceController.incrementAndGet();
					// On exactly the detectController-th frame without a single face, the error
					// code and snapshot are saved for the timeout to report.
					if (unDetectedFaceController.get() == detectController){
						if (faceCount < 1)
							errorEvent = FACE_DETECT_FAIL;
						if (faceCount > 1)
							errorEvent = FACE_DETECT_MULTI;
						YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						if( width > 640 ){
							width = 640;
 						}
						if( height > 480){
							height = 480;
						 }
						yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
						byte[] jdata = baos.toByteArray();
						Bitmap bmp = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
						Bitmap rotaBitmap = ImageUtil.getRotateBitmap(bmp, 270);
						tempBitmap = rotaBitmap.copy(Bitmap.Config.ARGB_8888, true);
						rotaBitmap.recycle();								
					}
					return null;
				}
			}
			return null;
		}
	}
	
	/**
	 * 异步算法检测
	 * 
	 */
	private class DetectTask extends AsyncTask<Void, Void, Void> {

		private FaceEngine engine;
		private byte[] mData;

		public DetectTask(byte[] data, FaceEngine engine) {
			this.mData = data;
			this.engine = engine;
		}

		@SuppressLint("UseSparseArrays")
		@SuppressWarnings("resource")
		@Override
		protected Void doInBackground(Void... arg0) {
			if (null == engine) {
				throw new NullPointerException("Need a free faceengine!");
			}
			if (0 != mData.length) {
				int width = ComplexHandler.this.width, height = ComplexHandler.this.height;
				/* rotate the luminance plane of the preview frame */
				byte[] rotateYuv = new byte[width * height];
				int k = 0;
				for (int i = width - 1; i >= 0; i--) {
					for (int j = 0; j < height; j++) {
						rotateYuv[k++] = mData[width * j + i];
					}
				}
				
				int rotateWidth = height;
				int rotateHeight = width;
				FaceEngine.DetectionResult detectResult = engine.new DetectionResult();
				int faceCount = engine.detectFace(rotateYuv, rotateWidth, rotateHeight, detectResult);
				System.out.println("facecount:" + faceCount);
				// Only ever sets fakeBody; start() and stop() are what clear it.
				if (faceCount != 1) { // no face or multiple faces
					fakeBody = true;
				}
				return null;
			}
			return null;
		}
	}

	/**
	 * Written by AFTER_ANTI and cleared by stop().
	 */
	public boolean stepMouth = false;
	public boolean stepEye = false;

}
