/*
 * Builds the callback run when a video application request returns, and it acts only when the
 * context is an ApplyVideoActivity. On OK it marks the activity as applied, starts queue querying
 * and polling, and then turns the apply button into a clickable cancel-queue button. On
 * NETWORK_ERROR it shows a retry toast, stops the activity's timer, resets its status and wakes a
 * waiting thread. Any other code is ignored.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.video.activities.ApplyVideoActivity;
import com.mirerio.constants.ActionConstant;

/**
 * 申请视频动作的update方法
 */
public class ApplyVideoAction implements ActionConstant {

    public CallBack.MessageCallBack update(){
        return new CallBack.MessageCallBack() {

            @Override
            public void handler(Context context, int i, Bundle bundle) {
                if(context instanceof ApplyVideoActivity){
                    ApplyVideoActivity activity = (ApplyVideoActivity) context;
                    final Button applyVideo = activity.getmApplyVideo();
                    switch(i){
                        case OK:
                            activity.applyFlag = "1";
                            activity.startQueryQueue();
                            activity.startPolling();
                            // The handler is not assumed to run on the UI thread, so the button
                            // changes are posted to it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyVideo.setText("取消排队");
                                    applyVideo.setBackgroundResource(R.color.btn_video_bg);
                                    applyVideo.setClickable(true);
                                }
                            });
                            break;
                        case NETWORK_ERROR:
                            Toast.makeText(context, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
                            // On network failure the activity stays open. Its timer is cancelled,
                            // its status is reset, and only then is the waiting thread notified.
                            activity.timerCancel();
                            activity.resetStatus();
                            activity.notifyThread();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }
}
