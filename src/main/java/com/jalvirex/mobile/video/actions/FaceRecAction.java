/*
 * Builds the callback that reports a face recognition result to a Cordova page, and it acts only
 * when the context is a FacePhotographActivity. Each result calls the page's imgState function
 * through the web view held statically by FaceRecognitionPlugin. The arguments are the pass flag,
 * the similarity, the base64 image and the pass similarity, in that order.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.mobile.account.activitys.FacePhotographActivity;
import com.jalvirex.mobile.account.phonegap.plugins.FaceRecognitionPlugin;
import com.mirerio.constants.ActionConstant;

import org.apache.cordova.CordovaWebView;

/**
 * 人脸识别动作的update方法
 */
public class FaceRecAction implements ActionConstant {
    public CallBack.MessageCallBack update() {
        return new CallBack.MessageCallBack() {

            @Override
            public void handler(Context context, int i, Bundle bundle) {
                if(context instanceof FacePhotographActivity){
                    FacePhotographActivity activity = (FacePhotographActivity)context;
                    CordovaWebView webView = FaceRecognitionPlugin.staWebview;
                    switch (i) {
                // On OK the three values are read from the bundle as strings and quoted into the
                // script, and then the activity closes.
                case OK:
                    String similarity_mobile = bundle.getString("similarity");
                    String pass_similarity = bundle.getString("pass_similarity");
                    String pass_flag = bundle.getString("pass_flag");
                    webView.sendJavascript("imgState('"+pass_flag+"','"+similarity_mobile+"','"+FacePhotographActivity.base64Str+"','"+pass_similarity+"')");
                    activity.finish();
                    break;
                case SERVER_ERROR:
                    // An error_code of "-999" selects the notice dialog, which is shown only while
                    // the activity is not finishing. Any other code shows the face notice.
                    if(!bundle.get("error_code").equals("-999")){
                        activity.showFaceNotice();
                    }else{
                        if (!activity.isFinishing()){
                            activity.showNoticeDialog();
                        }
                    }
                    // Whichever notice is shown, the page gets '0' for the flag and for both
                    // similarities, and the activity stays open.
                    webView.sendJavascript("imgState('0','0','"+FacePhotographActivity.base64Str+"','0')");
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络不给力，请重试！", Toast.LENGTH_LONG)
                            .show();
                    activity.finish();
                    break;
                default:
                    break;
            }
                }
            }
        };
    }
}
