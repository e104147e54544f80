/*
 * Builds the callback for the agent-acceptance poll. It acts only when the context is an
 * ApplyVideoActivity. On OK with flag "1" while applyFlag is "1", it moves applyFlag to "2", calls
 * timerCancel and notifyThread, updates the labels and sends OK through sendResult. On OK without
 * acceptance, while applyFlag is still "1", it starts a queue-count query instead. Server errors
 * show the server's msg; any other code shows a network toast.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.mobile.video.activities.ApplyVideoActivity;
import com.mirerio.constants.ActionConstant;

/**
 * 查询坐席是否受理动作的update方法：受理后停止轮询并广播结果
 */
public class CheckApplyAcceptedAction implements ActionConstant {

    public CallBack.MessageCallBack update() {
        return new CallBack.MessageCallBack() {

            @Override
            public void handler(Context context, int i, Bundle bundle) {
                if (context instanceof ApplyVideoActivity) {
                    ApplyVideoActivity activity = (ApplyVideoActivity) context;
                    switch (i) {
                        case OK:
                            if ("1".equals(bundle.getString("flag")) && "1".equals(activity.applyFlag)) {
                                // Set before anything else, so a late duplicate response fails the
                                // applyFlag check and does nothing.
                                activity.applyFlag = "2";
                                activity.timerCancel();
                                activity.notifyThread();
                                activity.getCountView().setText("");
                                activity.getAlertView().setText("坐席已受理，请开始视频见证");
                                activity.sendResult(String.valueOf(OK));
                            } else if ("1".equals(activity.applyFlag)) {
                                // For example, flag "0" with applyFlag "1" refreshes the queue
                                // count; with applyFlag "2" nothing happens.
                                activity.startQueryQueue();
                            }
                            break;
                        case SERVER_ERROR:
                            Toast.makeText(context, bundle.getString("msg"), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(context, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        };
    }
}
