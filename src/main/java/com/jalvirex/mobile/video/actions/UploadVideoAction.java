/*
 * Builds the callback for the offline video upload, acting only on an OfflineVideoActivity. On OK
 * it toasts the server's info and chains a QueueRequest built from getQueueParameter. The chained
 * request's result goes to the web page through VideoWitnessOffLinePlugin.sWebView and then the
 * activity closes. Its error is shown as a toast. Server errors, network errors and any other code
 * each get their own toast.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.mobile.account.phonegap.plugins.VideoWitnessOffLinePlugin;
import com.jalvirex.mobile.video.activities.OfflineVideoActivity;
import com.jalvirex.mobile.video.requests.QueueRequest;
import com.mirerio.constants.ActionConstant;

/**
 * 离线视频上传动作的update方法：上传成功后查询审核排队，并告知页面
 */
public class UploadVideoAction implements ActionConstant {

    public CallBack.MessageCallBack update() {
        return new CallBack.MessageCallBack() {

            @Override
            public void handler(Context context, int i, Bundle bundle) {
                if (context instanceof OfflineVideoActivity) {
                    final OfflineVideoActivity activity = (OfflineVideoActivity) context;
                    switch (i) {
                        case OK:
                            // The upload succeeded; info is the server's message for the user.
                            Toast.makeText(context, bundle.getString("info"), Toast.LENGTH_SHORT).show();
                            // Uses only user_id and jsessionid from the activity.
                            activity.startTask(new QueueRequest(activity.getQueueParameter(), new OfflineVideoActivity.QueueCallBack() {
                                @Override
                                public void handleResult(Bundle result) {
                                    // For example, upload_flag "1" and queue_index "5" runs
                                    // videoState('1','5') on the page.
                                    VideoWitnessOffLinePlugin.sWebView.sendJavascript("videoState('" + result.getString("upload_flag")
                                            + "','" + result.getString("queue_index") + "')");
                                    activity.finish();
                                }

                                @Override
                                public void exception(final String message) {
                                    // Posts the toast to the UI thread, so exception may be called
                                    // from any thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }));
                            break;
                        case SERVER_ERROR:
                            Toast.makeText(context, "上传失败：" + bundle.getString("msg"), Toast.LENGTH_LONG).show();
                            break;
                        // Network failure is told apart from other failures; any other code falls
                        // to the generic upload-failed toast.
                        case NETWORK_ERROR:
                            Toast.makeText(context, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(context, "视频上传失败，请重试！", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        };
    }
}
