/*
 * Handles clicks on the offline video recording screen and forwards each one to the
 * OfflineVideoActivity singleton. It reads the activity's videoFlag and mCancelFlag strings to
 * choose an action. Delete and upload clicks are first rate-limited, then checked against the
 * recording state before the activity is asked to act.
 */
package com.jalvirex.mobile.video.controller;

import android.view.View;
import android.widget.Toast;

import com.jalvirex.adf.core.cache.DataCache;
import com.jalvirex.adf.core.cache.MemberCache;
import com.jalvirex.adf.listeners.ListenerControllerAdapter;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.video.activities.OfflineVideoActivity;

public class OfflineVideoController extends ListenerControllerAdapter implements View.OnClickListener
{
	/**
	 * Time in milliseconds of the last accepted delete click. It starts at 0, so the first click
	 * always passes the 1500 ms check.
	 */
	private long deleteTime;
	/**
	 * Time of the last accepted upload click. It is tracked separately from deleteTime, so one
	 * button's window does not block the other.
	 */
	private long uploadTime;
	private MemberCache mCache = DataCache.getInstance().getCache();
	private OfflineVideoActivity mActivity;
	
	@Override
	public void register(int eventId, View view)
	{
		switch(eventId)
		{
		   // Only this event id attaches the click listener; any other id is ignored.
		   case 7974913:
			   view.setOnClickListener(this);
			   break;
		}		
	}

	@Override
	public void onClick(View view)
	{
		// The activity is fetched again on every click rather than held from registration, so each
		// click acts on the current instance.
		mActivity = OfflineVideoActivity.getInstance();
		if(view.getId() == R.id.btn_video)
		{
			// A videoFlag of "1" starts recording and "2" re-records. Any other value makes this
			// button do nothing.
			if(mActivity.videoFlag.equals("1")){
				mActivity.startRecording();
			}else if(mActivity.videoFlag.equals("2")){
				mActivity.videoAgain();
			}
			
		}else if(view.getId() == R.id.btn_video_cancel){//取消
			mActivity.stopRecording();
		}else if(view.getId() == R.id.btn_delete){//删除
			
			long clickTime = System.currentTimeMillis();
			
			// The timestamp moves only when a click is accepted. With clicks at 1000, 2000 and
			// 2600 ms, the click at 2000 is dropped (1000 < 1500) and the click at 2600 is
			// accepted (1600 ≥ 1500).
			if (clickTime - deleteTime >= 1500) {
				deleteTime = System.currentTimeMillis();
			}else{ //时间间隔太短，单击无效
				
				return;
			}
			
			// The debounce runs before this state check, so a click refused here still starts a
			// new 1500 ms window.
			if(mActivity.mCancelFlag.equals("0")){
				Toast.makeText(mActivity, "亲，您还没有录制视频，请视频录制完成在进行删除操作",Toast.LENGTH_SHORT).show();
				return;
			}else if(mActivity.mCancelFlag.equals("1")){
				mActivity.deleteVideo();
			}else if(mActivity.mCancelFlag.equals("2")){
				Toast.makeText(mActivity, "亲，视频正在录制，请视频录制完成在进行删除操作",Toast.LENGTH_SHORT).show();
				return;
			}
		}else if(view.getId() == R.id.btn_upload){//上传
			
			long clickTime = System.currentTimeMillis();
			
			if (clickTime - uploadTime >= 1500) {
				uploadTime = System.currentTimeMillis();
			}else{ //时间间隔太短，单击无效
				
				return;
			}
			
			if(mActivity.mCancelFlag.equals("0")){
				Toast.makeText(mActivity, "亲，您还没有录制视频，请视频录制完成在进行上传操作",Toast.LENGTH_SHORT).show();
				return;
			}else if(mActivity.mCancelFlag.equals("1")){
				mActivity.uploadVideo();
			}else if(mActivity.mCancelFlag.equals("2")){
				Toast.makeText(mActivity, "亲，视频正在录制，请视频录制完成在进行上传操作",Toast.LENGTH_SHORT).show();
				return;
			}
		}else if(view.getId() == R.id.btn_play){//播放
			mActivity.playVideo();
		}
	}

}
