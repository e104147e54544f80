/*
 * Builds the callback for the queue-position query, acting only on an ApplyVideoActivity and
 * showing server or network errors as toasts.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.mobile.video.activities.ApplyVideoActivity;
import com.mirerio.constants.ActionConstant;

/**
 * 查询排队人数动作的update方法
 */
public class QueryQueueCountAction implements ActionConstant {

    public CallBack.MessageCallBack update() {
        return new CallBack.MessageCallBack() {

            @Override
            public void handler(Context context, int i, Bundle bundle) {
                if (context instanceof ApplyVideoActivity) {
                    ApplyVideoActivity activity = (ApplyVideoActivity) context;
                    switch (i) {
                        case OK:
                            // Updates only while applyFlag is "1", so a count that arrives after
                            // acceptance cannot overwrite the cleared label. For example, count
                            // "3" shows "您前面还有3人排队".
                            if ("1".equals(activity.applyFlag)) {
                                activity.getCountView().setText("您前面还有" + bundle.getString("count") + "人排队");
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
