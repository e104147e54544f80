/*
 * Keeps one shared ThreadPoolExecutor behind a static singleton. start queues runnables, checkFull
 * reports whether all four workers are busy, and stop shuts the executor down. The static mStopped
 * flag links these calls: after stop, the next getInstance replaces the instance with a new
 * executor, while start on an old reference does nothing.
 */
package com.mirerio.utils;

import android.os.Build;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>Description: 单例线程池，停止后再次获取时重新创建</p>
 */
public class ThreadPool{

	private static final String TAG = ThreadPool.class.getName();
	private static ThreadPool instance ;
	private static String tmpThreadName;
	
	private static AtomicBoolean mStopped = new AtomicBoolean(false);
	private static AtomicBoolean mStart = new AtomicBoolean(false);
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			// Threads are created lazily inside execute, so a thread's name ends with the toString
			// of the runnable most recently passed to start, after "ThreadPool #1" and so on.
			return new Thread(r, "ThreadPool #" + mCount.getAndIncrement() + tmpThreadName);
		}
	};

	public static synchronized ThreadPool getInstance(){
		// A new pool is also created after stop; resetting both flags lets the new executor be
		// used.
		if(instance==null ||mStopped.get()){
			instance = new ThreadPool();
			mStopped.set(false);
			mStart.set(false);
		}
		return instance;
	}
	private ThreadPool(){
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			mExecutor = new ThreadPoolExecutor(4, 4,
					1L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(),
					sThreadFactory);
			// With core and max both set to 4 and an unbounded queue, at most four tasks run while
			// the rest wait; idle workers end after 1 s.
			mExecutor.allowCoreThreadTimeOut(true);
		}else{  

			// An unbounded queue never fills, so this executor stays at its two core threads and
			// queues the remaining tasks.
			mExecutor = new ThreadPoolExecutor(2, 4,
					1L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(),
					sThreadFactory);
		}  
		
	}
	private ThreadPoolExecutor mExecutor;
	

	
	/**
	 * <p>Description:传入线程对象，开始一条线程<br>
	 * </p>
	 * 
	 * @param run
	 *            ,这里需要传入一个线程对象
	 */
	public void start(Runnable run) {
		if(!mExecutor.isShutdown()){
			tmpThreadName = run.toString();
			mExecutor.execute(run);
			mStart.set(true);
			Log.i(TAG, "Thread pool init");
		}
	}
	
	 public boolean checkFull(){
		System.out.println(mExecutor.getActiveCount()+","+mExecutor.getCompletedTaskCount()) ;
		// True only after start has been called and all four workers are running a task; it is
		// false before the first start and after stop.
		return !mExecutor.isTerminated() && mStart.get() && mExecutor.getActiveCount() == 4;
	 }
	 

	/**
	 * <p>
	 * Description:停止当前线程池中的所有线程<br>
	 * </p>
	 * 
	 * 
	 */
	public void stop() {
		// The flag makes stop run only once; shutdown lets queued tasks finish but refuses new
		// ones.
		if(!mStopped.get()){
			mExecutor.shutdown();
			mStopped.set(true);
			mStart.set(false);
		}
	}
}
