/*
 * Drives the video witness queue screen. A button press with applyFlag "0" starts the staff
 * lookup; any other flag leaves the queue and resets the screen. applyVideo, startQueryQueue,
 * startPolling and the view getters are public entry points, and each request is built from this
 * activity's intent extras and run on a background thread. Polling runs on its own thread until
 * timerCancel and notifyThread stop it.
 */
package com.jalvirex.mobile.video.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.video.requests.ApplyVideoRequest;
import com.jalvirex.mobile.video.requests.CancelQueueRequest;
import com.jalvirex.mobile.video.requests.CheckApplyAcceptedRequest;
import com.jalvirex.mobile.video.requests.GetStaffRequest;
import com.jalvirex.mobile.video.requests.LogoutRequest;
import com.jalvirex.mobile.video.requests.QueryQueueCountRequest;
import com.mirerio.constants.ActionConstant;

/**
 * 视频见证排队：查询坐席、申请排队、显示排队人数、轮询坐席是否受理、取消排队
 */
public class ApplyVideoActivity extends BasicActivity {

	/**
	 * Intent extras copied into every request's Parameter, in this order.
	 */
	private static final String[] EXTRAS = { "user_id", "user_name", "org_id", "jsessionid", "netWorkStatus", "user_type" };
	/** 轮询间隔(毫秒) */
	private static final long POLL_INTERVAL = 3000;

	/** 0 未排队，1 排队中，2 坐席已受理 */
	public String applyFlag = "0";

	private Button mApplyVideo;
	private TextView mCount;
	private TextView mAlert;
	/**
	 * Volatile so the polling thread sees the write made by timerCancel on another thread.
	 */
	private volatile boolean polling = false;
	/**
	 * Monitor the polling thread waits on, so notifyThread can end a wait early.
	 */
	private final Object lock = new Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_video);
		mApplyVideo = (Button) findViewById(R.id.btn_apply_video);
		mCount = (TextView) findViewById(R.id.tv_count);
		mAlert = (TextView) findViewById(R.id.tv_alert);
		mApplyVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once to block repeated taps; resetStatus makes it clickable again.
				mApplyVideo.setClickable(false);
				if ("0".equals(applyFlag)) {
					mAlert.setText("正在查询在线坐席...");
					startTask(new GetStaffRequest(param()));
				} else {
					// Any non-zero flag counts as being in the queue, so a second press leaves the
					// queue and returns the screen to its initial state.
					cancelQueue();
					resetStatus();
				}
			}
		});
	}

	/** 每个请求一份参数（请求会加入功能号） */
	private Parameter param() {
		Parameter param = new Parameter();
		for (String key : EXTRAS) {
			param.addParameter(key, getIntent().getStringExtra(key));
		}
		return param;
	}

	public Button getmApplyVideo() {
		return mApplyVideo;
	}

	public TextView getCountView() {
		return mCount;
	}

	public TextView getAlertView() {
		return mAlert;
	}

	/** 有坐席在线时申请排队 */
	public void applyVideo() {
		mAlert.setText("正在申请排队...");
		startTask(new ApplyVideoRequest(param()));
	}

	public void startQueryQueue() {
		startTask(new QueryQueueCountRequest(param()));
	}

	/** 轮询坐席是否受理，直到受理或取消 */
	public void startPolling() {
		polling = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each round runs the acceptance check synchronously on this thread and then waits
				// up to POLL_INTERVAL; polling is checked again only after the wait, and an
				// interrupt ends the thread.
				while (polling) {
					new CheckApplyAcceptedRequest(param()).handler(new MessageAction(ApplyVideoActivity.this));
					synchronized (lock) {
						try {
							lock.wait(POLL_INTERVAL);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		}).start();
	}

	public void timerCancel() {
		polling = false;
	}

	/** 唤醒等待中的轮询线程 */
	public void notifyThread() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void resetStatus() {
		applyFlag = "0";
		mApplyVideo.setText("申请视频见证");
		mApplyVideo.setBackgroundResource(android.R.drawable.btn_default);
		mApplyVideo.setClickable(true);
		mCount.setText("");
		mAlert.setText("");
	}

	/** 把排队结果广播给页面 */
	public void sendResult(String result) {
		Intent intent = new Intent(ActionConstant.ACTION_VIDEO_RESULT);
		intent.putExtra("result", result);
		sendBroadcast(intent);
	}

	/** 退出排队并告知页面 */
	private void cancelQueue() {
		// Clears polling before the notify, so the woken thread sees false and exits instead of
		// sending another check.
		timerCancel();
		notifyThread();
		startTask(new CancelQueueRequest(param()));
		sendResult(ActionConstant.MSG_USER_LEAVE);
	}

	@Override
	protected void onDestroy() {
		// Only applyFlag "1" triggers leaving the queue on exit, while the logout request is sent
		// in every case.
		if ("1".equals(applyFlag)) {
			cancelQueue();
		}
		startTask(new LogoutRequest(param()));
		super.onDestroy();
	}
}
