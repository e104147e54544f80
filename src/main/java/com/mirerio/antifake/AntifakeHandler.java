/*
 * Runs a camera-based liveness check: preview frames passed to handle() feed one background
 * FaceTask and, once the open-mouth order is out, one DetectTask, both working on a 90° rotated
 * copy of the frame's luminance plane. FaceTask counts good face frames, checks box bounds, image
 * quality and mouth closure, and posts message codes to the handler. The handler works as the
 * state machine: it reports verification, publishes the open-mouth order once, watches mouth
 * readings and gives the final verdict through OrderHelper. Boolean flags are shared between pool
 * threads, the Timer thread and the handler. Call order is initFaceEngine, start, then handle per
 * frame; stop clears initSuccess, so init must run again before the next start.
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("HandlerLeak")
public class AntifakeHandler extends FaceEngineObject implements FaceProduction {

	/**
	 * Set by start(); cleared by stop() or by a null frame or camera in handle(). While false,
	 * handle() ignores every frame.
	 */
	private boolean isStart = false; //检测是否启动
	
	/**
	 * These codes serve as handler message kinds, and FACE_DETECT_FAIL, FAKE_BODY,
	 * FACE_DETECT_MULTI, LOW_QUALITY and FACE_OUT_OF_BOUND also serve as the failure reason kept
	 * in errorEvent.
	 */
	public static final int FACE_DETECT = 0;
	public static final int DETECT_SHUT_UP = 1;
	public static final int FACE_VERIFY = 2;
	public static final int RANDOM_DURATION = 3;
	public static final int OPEN_MOUTH_ORDER = 4;
	public static final int BEFORE_ANTI = 5;
	public static final int AFTER_ANTI = 6;
	public static final int EVENT_TIMER = 7;
	public static final int NOTIFY_LOW_QUALITY = 8;
	public static final int ANTI_FAKE = 9;
	public static final int FACE_DETECT_FAIL = 11;
	public static final int FAKE_BODY = 12;
	public static final int FACE_DETECT_MULTI = 13;
	public static final int LOW_QUALITY = 14;
	public static final int FACE_OUT_OF_BOUND = 15;
	
	private boolean initSuccess = false;  //检测是否初始化人脸引擎
	
	private boolean startAnti = false;	//判断是否开始了口腔检测部分
	
	private boolean startDetect = false; //判断是否开始了人体检测部分
	
	private boolean endAnti = false; //判断是否结束人脸、口腔检测
	
	/**
	 * Written true by either task on a failed check. FaceTask writes it false only when a closed
	 * mouth is verified.
	 */
	private boolean fakeBody = false; //判断是否通过活体检测
	
	/**
	 * Starts true, so the verdict stays fake unless an ANTI_FAKE reading shows an open mouth.
	 * AFTER_ANTI reports a real person only when this and fakeBody are both false.
	 */
	private boolean fakeBodyCal = true; //增加判断是否通过了人体检测
	
	private boolean verifyDone = false; //判断是否完成了口腔闭合检测
	
	private boolean hasPublishedOrder = false; //判断是否给出了口腔闭合指令
	
	/**
	 * Counts frames handed to handle() since start(). It lets the first FaceTask be created only
	 * on frame 1 when none exists yet.
	 */
	private int threadStartController = 0; //线程启动控制标识
	
	private int errorEvent = 0; //错误事件控制，用于回调失败因素
	
	private Context cx; //上下文环境
	
	private int width; //图片宽度
	
	private int height; //图片高度
	
	/**
	 * Counts frames with exactly one face. Bound and quality checks begin once it reaches
	 * detectController, and the snapshot with its reason is taken only at the exact threshold
	 * frame.
	 */
	private AtomicInteger controller;//人脸检测有效帧数计数器
	
	private AtomicInteger unDetectedFaceController;//未检测到人脸帧数计数器
	
	private Timer timer;//检测过程时间计时器
	
	private Timer randomTimer;//系统调度时间计时器
	
	private FaceEngine fe1; //人脸检测引擎
	
	private FaceEngine fe2; //人体检测引擎
	
	private DetectTask mDetectTask; //人体检测线程
	
	private FaceTask mFaceTask; //人脸检测线程
	
	/**
	 * Last snapshot, rotated by 270°, passed to listener callbacks. It is replaced whenever a task
	 * takes a new snapshot.
	 */
	private Bitmap tempBitmap = null;
	
	/**
	 * Default of 10 frames, which stop() restores.
	 */
	private int detectController = 10;
	/**
	 * Overall session timeout in seconds; stop() restores 10.
	 */
	private int totalTime = 10;
	/**
	 * Allowed face box, compared against detection coordinates of the rotated frame.
	 */
	private float left = 0, top = 0, right = 0, bottom = 0;
	
	/**
	 * 处理检测过程中的各类消息
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case FACE_VERIFY: //人脸核实
				// Posted by FaceTask when a snapshot shows a closed mouth; verifyDone keeps the
				// timeout from reporting an error.
				notifyListenersOnFaceVerify(tempBitmap);
				verifyDone = true;
				break;
			case EVENT_TIMER: //加入时间计时器
				//总检测时间结束后回调错误信息，如果检测仍未结束则强制结束
				if(timer != null){
					// One-shot timeout after totalTime * 1000 ms, for example 10 s gives 10000 ms.
					// It runs on the Timer thread and reports the snapshot with errorEvent when a
					// reason was recorded or nothing was verified.
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							if(errorEvent != 0){
								notifyListenersOnErrorImage(tempBitmap, errorEvent);
							}else if(!verifyDone){
								notifyListenersOnErrorImage(tempBitmap,errorEvent);
							}
							
							if(!endAnti){
								// startAnti still false at timeout means the mouth phase never
								// ran, so listeners are told with 0.
								if(!startAnti){
									notifyListenersOnNoOrderPublished(0);
									
								}
								// Forces the verdict when neither an open mouth nor an earlier
								// AFTER_ANTI ended the session.
								handler.sendEmptyMessage(AFTER_ANTI);
							}
						}
					}, totalTime * 1000);
				}
				break;
			case RANDOM_DURATION: //发送检测指令
				
					// Publishes the order at most once. Only stop() resets the flag, so a second
					// start() without stop() publishes no new order.
					if(!hasPublishedOrder){
						handler.sendEmptyMessage(BEFORE_ANTI);
						hasPublishedOrder = true;
					}
				break;
			case BEFORE_ANTI: //开始口腔检测线程
				// Lets handle() begin creating DetectTask instances from the next frame.
				startDetect = true;
				notifyListenersOnOrderPublish(OPEN_MOUTH_ORDER);
				break;
			case AFTER_ANTI: //完成口腔检测线程
				startAnti = false;
				endAnti = true;
				
				//如果判断为非真人则置位
				if(fakeBody || fakeBodyCal){
					OrderHelper.getInstance().setFakeBody(true);
				}else{
					OrderHelper.getInstance().setFakeBody(false);
					System.out.println("过了");
				}
				//检测完成后界面反馈需要根据检测结果来
				notifyListenersIsFakeBody(OrderHelper.getInstance().isFakeBody());
				
				// Cancelling both timers here keeps the timeout from firing after the verdict.
				if(timer != null) 
					timer.cancel();
				if(randomTimer != null)
					randomTimer.cancel();
				break;
			case ANTI_FAKE: //口腔检测回调处理
				// Readings that arrive after the mouth phase ends, or after a failure was flagged,
				// are ignored. The first open reading ends the session.
				if(startAnti){
					float mouthResult = (float) msg.obj;
					if(!fakeBody){
						System.out.println("mouth:"+mouthResult);
						if(OrderHelper.getInstance().isOpen(mouthResult)){
							fakeBodyCal = false;
							handler.sendEmptyMessage(AFTER_ANTI);
							
						}else{
							fakeBodyCal = true;
						}
					}
				}
				break;
			case NOTIFY_LOW_QUALITY :
				//抛出界面提示
				float lowQuality = (float)msg.obj;
				notifyListenersOnLowQuality(tempBitmap,lowQuality);
				break;
				
			}
		}
	};
	
	AntifakeHandler() {}
	
	@Override
	public void registListener(OnFaceEngineListener faceEngineListener){
		this.registFaceEngineListener(faceEngineListener);
	}
	
	/**
	 * 完成人脸引擎以及相关阈值的初始化
	 * 在此处可以设置活体控制参数、有效检测帧数、总执行时间、口腔张合阈值、口腔闭合阈值、图像质量阈值以及人脸检测范围
	 */
	@Override
	public void initFaceEngine(Context context,int livingController,final int controller, final int time, float openDegree,float closeDegree,float qualityDetectThreshold, float left, float top, float right, float bottom){
		// Only the context is checked; thresholds are forwarded to the OrderHelper singleton
		// without checks.
		if(context == null){
			throw new NullPointerException("context or camera is null");
		}
		this.cx = context;
		OrderHelper.getInstance().setLivingController(livingController);
		// Both engines come from the FaceEngineHelper singleton. fe1 feeds FaceTask and fe2 feeds
		// DetectTask, so the two tasks never share an engine.
		fe1 = FaceEngineHelper.getInstance().getFirstEngine();
		fe2 = FaceEngineHelper.getInstance().getSecondEngine();
		this.initSuccess = true;
		this.totalTime = time;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.detectController = controller;
		OrderHelper.getInstance().setMouthOpenThreshold(openDegree);
		OrderHelper.getInstance().setMouthCloseThreshold(closeDegree);
		OrderHelper.getInstance().setQualityDetectThreshold(qualityDetectThreshold);
	}
	
	/**
	 * 启动检测服务，开始为相关检测提供数据
	 * 在开始服务之前需要确认相关引擎已经初始化
	 * 服务启动伴随着总检测时间计时器的启动
	 */
	@Override
	public void start(){
		// Also thrown after stop(), which clears initSuccess.
		if(!initSuccess){
			throw new IllegalAccessError("init fail");
		}
		
		this.isStart = true;
		this.startAnti = false;
		this.endAnti = false;
		// Fresh counters for each session, so counts from a previous run never reach the
		// thresholds.
		this.controller = new AtomicInteger(0);
		this.threadStartController = 0;
		this.fakeBody = false;
		this.fakeBodyCal = true;
		this.verifyDone = false;
		errorEvent = 0;
		unDetectedFaceController = new AtomicInteger(0);
		// A cancelled java.util.Timer cannot schedule again, which is why new ones are created
		// below.
		if(timer != null) timer.cancel(); //再次启动时结束上一次的计时器
		if(randomTimer != null) randomTimer.cancel();
		timer = new Timer();
		randomTimer = new Timer();
		
		//启动总检测时间计时
		handler.sendEmptyMessage(EVENT_TIMER);
	}
	
	/**
	 * 当服务启动后才进行监听测试，如果服务没有开启，那么整个检测过程都不会开始
	 */
	@Override
	public void handle(byte[] data, Camera camera,boolean flag){
		// The caller turns the mouth phase on or off with each frame, which FaceTask then reads as
		// startAnti.
		this.startAnti = flag;
		if(isStart){
			if(!endAnti){
				// A missing frame or camera ends the session, and listeners get DATA_ERROR.
				if(data == null || camera == null){
					notifyListenersOnTerminate(FaceEngineConstants.DATA_ERROR);
					isStart = false;
					return;
				}
				// Preview size is read each frame into shared fields that the tasks read when they
				// run.
				Camera.Parameters cParams = camera.getParameters();
				Camera.Size size = cParams.getPreviewSize();
				width = size.width;
				height = size.height;
				
				if(data != null){
					threadStartController++;
					//防止创造过多的线程
					if(mFaceTask != null){
						switch (mFaceTask.getStatus()) {
						case RUNNING:
							break;
						case PENDING:
							mFaceTask.cancel(false);
							break;
						case FINISHED:
							mFaceTask = new FaceTask(data,fe1);
							mFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							break;
						}
					}else if(threadStartController==1){
						mFaceTask = new FaceTask(data,fe1);
						mFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					if(mDetectTask != null){
						
						switch (mDetectTask.getStatus()) {
						case RUNNING:
							break;
						case PENDING:
							mDetectTask.cancel(false);
							break;
						case FINISHED:
							mDetectTask = new DetectTask(data,fe2);
							mDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							break;
						}
					}else if(startDetect){
						
						mDetectTask = new DetectTask(data,fe2);
						mDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		}
	}
	
	/**
	 * 停止检测服务，客户可以主动调用该方法终止活体检测
	 */
	@Override
	public void stop(){
		// Resets flags and restores default limits, but leaves running tasks, counters and engines
		// alone.
		this.isStart = false;
		this.initSuccess = false;
		if(timer != null)
			timer.cancel();
		if(randomTimer != null)
			randomTimer.cancel();
		this.startAnti = false;
		this.startDetect = false;
		this.endAnti = false;
		this.fakeBody = false;
		this.fakeBodyCal = true;
		this.verifyDone = false;
		this.hasPublishedOrder = false;
		this.threadStartController = 0;
		this.errorEvent = 0;
		this.totalTime = 10;
		this.detectController = 10;
	}
	
	/**
	 * 销毁该活体检测服务，客户可以主动调用该方法销毁该服务
	 */
	@Override
	public void destroy(){
		// Clears shared helper state and engine references. Tasks started later throw
		// NullPointerException in doInBackground.
		OrderHelper.getInstance().clearOrderHelper();
		fe1 = null; fe2 = null;
		if(tempBitmap != null) tempBitmap.recycle();
	}
	
	@Override
	public void unRegistListener(OnFaceEngineListener onFaceEngineListener) {
		this.unregistFaceEngineListener(onFaceEngineListener);
	}

	/**
	 * Worker for one frame on fe1. It ends by posting handler messages or setting flags, and
	 * returns nothing.
	 */
	private class FaceTask extends AsyncTask<Void, Void, Void>{
		private byte[] mData;
		private FaceEngine engine;
		
		FaceTask(byte[] data,FaceEngine engine){
			mData = data;
			this.engine = engine;
		}
		@Override
		protected Void doInBackground(Void... params) {
			if(engine == null){
				throw new NullPointerException("Need a free faceengine!");
			}
			if(mData.length != 0){
				int width = AntifakeHandler.this.width, height = AntifakeHandler.this.height; //本帧尺寸，下面裁剪时只改本地副本
				// Copies only the first width*height bytes, the Y plane of NV21. Columns are read
				// right to left and each column top to bottom. With width 4 and height 2 the
				// output starts mData[3], mData[7], mData[2], mData[6], so the old right column
				// becomes the first row.
				byte[] rotateYuv = new byte[width * height];
				int k = 0;
				//宽高颠倒，图像逆时针旋转90°
				for(int i = width - 1; i >= 0; i--){
					for(int j = 0; j < height; j++){
						rotateYuv[k++] = mData[i+j*width];
					}
				}
				//颠倒宽高的参数传递
				int dwidth = height;
				int dheight = width;
				//口腔检测阶段，处理完成后不再执行后续步骤
				if(startAnti){
					FaceEngine.DetectionResult dr = engine.new DetectionResult();
					int result = engine.detectFace(rotateYuv, dwidth, dheight, dr);
					if(result == 1){
						float mouthResult = engine.checkMouthCloseByRect(rotateYuv, dwidth, dheight, dr);
						System.out.println("mouth anti face:" + mouthResult);
						//口腔检测失败时算作非真人
						if(mouthResult >= 0){
							
							Message msg = new Message();
							msg.what = ANTI_FAKE;
							msg.obj = mouthResult;
							handler.sendMessage(msg);
						}else{
							fakeBody = true;
						}
					}else{
						fakeBody = true;
					}
					return null;
				}
				FaceEngine.DetectionResult dr = engine.new DetectionResult();
				int faceResult = engine.detectFace(rotateYuv, dwidth, dheight, dr);
				if(faceResult == 1){
					/**
					 * 有效人脸帧计数
					 */
					controller.incrementAndGet();
					// No bound or quality checks run until detectController single-face frames
					// have been seen.
					if(controller.get() >= detectController){
						
						/**
						 * 判断当前人脸检测的返回坐标点是否在可检测范围内
						 */
						if(dr.left < left || dr.top < top || dr.bottom > bottom || dr.right > right){
							System.out.println("出去了");
							if(controller.get() == detectController){
								// Snapshot comes from the original NV21 frame at its unrotated
								// size, clipped to the top-left 640x480 area, compressed to JPEG
								// at quality 100 and rotated by 270°.
								YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								if(width > 640) width = 640; //最大宽度为640
								if(height > 480) height = 480; //最大高度为480
								yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
								final byte[] jdata = baos.toByteArray();
								Bitmap rotaBitmap = ImageUtil.getRotateBitmap(BitmapFactory.decodeByteArray(jdata, 0, jdata.length), 270.0f);
								tempBitmap = rotaBitmap.copy(Bitmap.Config.ARGB_8888, true);
								rotaBitmap.recycle();
								//抛出失败原因
								errorEvent = FACE_OUT_OF_BOUND;
								fakeBody = true;
							}
							//抛出相关错误信息
							Message msg = new Message();
							msg.what = NOTIFY_LOW_QUALITY;
							msg.obj = -2f;
							handler.sendMessage(msg);
							return null;
						}
						
						/**
						 * 如果人脸在检测范围内，则对目前的人脸进行质量检测
						 */
						float qualityResult = engine.detectQuality(rotateYuv, dwidth, dheight, dr.left, dr.top, dr.right, dr.bottom);
						System.out.println("qualityResult:"+qualityResult);
						/**
						 * 此处对返回值进行判断
						 */
						if(OrderHelper.getInstance().isHighQuality(qualityResult)){
							/**
							 * 进入口腔检测流程，将人脸检测的返回坐标点传入口腔检测函数进行验证
							 */
							float mouthResult = engine.checkMouthCloseByRect(rotateYuv, dwidth, dheight, dr);
							System.out.println("mouth verify face:" + mouthResult);
							/**
							 * 对口腔检测返回值进行判断，如果满足条件，则发送一次验证
							 * 口腔检测失败的情况不作处理
							 */
							if(mouthResult >= 0){
							    //转换数据
							    YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								//进行裁剪和颠倒
								if(width > 640) width = 640; //最大宽度为640
								if(height > 480) height = 480; //最大高度为480
								yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
								final byte[] jdata = baos.toByteArray();
								Bitmap rotaBitmap = ImageUtil.getRotateBitmap(BitmapFactory.decodeByteArray(jdata, 0, jdata.length), 270.0f);
								tempBitmap = rotaBitmap.copy(Bitmap.Config.ARGB_8888, true);
								rotaBitmap.recycle();
							    
								if(OrderHelper.getInstance().isClose(mouthResult)){
									errorEvent = 0;
									fakeBody = false;
									Message msg = new Message();
									msg.what = FACE_VERIFY;
									handler.sendMessage(msg);
								}else{
									errorEvent = FAKE_BODY;
									fakeBody = true;
								}
								Message msg = new Message();
								msg.what = RANDOM_DURATION;
								handler.sendMessage(msg);
							}
						}else{
							// Low quality at the threshold frame records LOW_QUALITY with a
							// snapshot, and every low-quality frame notifies the UI with its
							// score.
							if(controller.get() == detectController){

								YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								if(width > 640) width = 640; //最大宽度为640
								if(height > 480) height = 480; //最大高度为480
								yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
								final byte[] jdata = baos.toByteArray();
								Bitmap rotaBitmap = ImageUtil.getRotateBitmap(BitmapFactory.decodeByteArray(jdata, 0, jdata.length), 270.0f);
								tempBitmap = rotaBitmap.copy(Bitmap.Config.ARGB_8888, true);
								rotaBitmap.recycle();
								//抛出失败原因
								errorEvent = LOW_QUALITY;
								fakeBody = true;
							}
							//抛出相关错误信息
							Message msg = new Message();
							msg.what = NOTIFY_LOW_QUALITY;
							msg.obj = qualityResult;
							handler.sendMessage(msg);
						}
						
						return null;
					}
				}else if(faceResult > 1){
					/**
					 * 多人脸的问题
					 */
					unDetectedFaceController.incrementAndGet();
					if(unDetectedFaceController.get() == detectController){
						if(faceResult < 1){
							errorEvent = FACE_DETECT_FAIL;
						}
						if(faceResult > 1){
							errorEvent = FACE_DETECT_MULTI;
						}
						//转换数据
						YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						//进行裁剪和颠倒
						if(width > 640) width = 640; //最大宽度为640
						if(height > 480) height = 480; //最大高度为480
						yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
						final byte[] jdata = baos.toByteArray();
						Bitmap rotaBitmap = ImageUtil.getRotateBitmap(BitmapFactory.decodeByteArray(jdata, 0, jdata.length), 270.0f);
						tempBitmap = rotaBitmap.copy(Bitmap.Config.ARGB_8888, true);
						rotaBitmap.recycle();
					}
					return null;
				}else if(faceResult < 1){
					/**
					 * 无人脸的问题
					 */
					unDetectedFaceController.incrementAndGet();
					if(unDetectedFaceController.get() == detectController){
						if(faceResult < 1){
							errorEvent = FACE_DETECT_FAIL;
						}
						if(faceResult > 1){
							errorEvent = FACE_DETECT_MULTI;
						}
						//转换数据
						YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						//进行裁剪和颠倒
						if(width > 640) width = 640; //最大宽度为640
						if(height > 480) height = 480; //最大高度为480
						yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
						final byte[] jdata = baos.toByteArray();
						Bitmap rotaBitmap = ImageUtil.getRotateBitmap(BitmapFactory.decodeByteArray(jdata, 0, jdata.length), 270.0f);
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
	 * 该线程主要用于人体检测，检测到的人脸数不为1时会将活体检测变量置位
	 */
	private class DetectTask extends AsyncTask<Void, Void, Void>{
		private byte[] mData;
		private FaceEngine engine;
		
		DetectTask(byte[] data,FaceEngine engine){
			mData = data;
			this.engine = engine;
		}
		@Override
		protected Void doInBackground(Void... params) {
			if(engine == null){
				throw new NullPointerException("Need a free faceengine!");
			}
			if(mData.length != 0){
				// Uses the width and height fields as they are when the task runs.
				byte[] rotateYuv = new byte[width * height];
				int k = 0;
				//宽高颠倒，图像逆时针旋转90°
				for(int i = width - 1; i >= 0; i--){
					for(int j = 0; j < height; j++){
						rotateYuv[k++] = mData[i+j*width];
					}
				}
				
				//颠倒宽高的参数传递
				int dwidth = height;
				int dheight = width;
				
				FaceEngine.DetectionResult dr = engine.new DetectionResult();
				int faceResult = engine.detectFace(rotateYuv, dwidth, dheight, dr);
				System.out.println("facecount:"+faceResult);
				// Any count other than one marks the session fake; only a later closed-mouth
				// verification in FaceTask, start() or stop() clears it.
				if(faceResult != 1){
					fakeBody = true;
				}
			}
			return null;
		}
		
	}
}
