/*
 * Builds the callback for the online-agent query, acting only on an ApplyVideoActivity. When
 * agents are available it goes on to applyVideo; otherwise it resets the screen with a notice.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.mobile.video.activities.ApplyVideoActivity;
import com.mirerio.constants.ActionConstant;

/**
 * 查询坐席动作的update方法：有坐席在线则申请排队
 */
public class GetStaffAction implements ActionConstant {

    public CallBack.MessageCallBack update() {
        return new CallBack.MessageCallBack() {

            @Override
            public void handler(Context context, int i, Bundle bundle) {
                if (context instanceof ApplyVideoActivity) {
                    ApplyVideoActivity activity = (ApplyVideoActivity) context;
                    switch (i) {
                        case OK:
                            // Only the exact string "0" means no agent; any other flag, including
                            // null, goes on to applyVideo.
                            if ("0".equals(bundle.getString("flag"))) {
                                activity.resetStatus();
                                activity.getAlertView().setText("当前没有坐席在线，请稍后再试");
                            } else {
                                activity.applyVideo();
                            }
                            break;
                        case SERVER_ERROR:
                            Toast.makeText(context, bundle.getString("msg"), Toast.LENGTH_LONG).show();
                            // Each failure path calls resetStatus, so the user can start the
                            // request again.
                            activity.resetStatus();
                            break;
                        default:
                            Toast.makeText(context, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
                            activity.resetStatus();
                            break;
                    }
                }
            }
        };
    }
}
