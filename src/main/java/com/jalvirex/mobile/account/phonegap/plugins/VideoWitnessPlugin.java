/*
 * Starts the video application screen from JavaScript after checking the required string fields in
 * the first argument object. Before launching, it registers a receiver for the video result
 * broadcast on the hosting activity, and it publishes the current web view statically.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Intent;
import android.content.IntentFilter;

import com.jalvirex.mobile.account.base.utils.StringHelper;
import com.jalvirex.mobile.account.receivers.VideoReceiver;
import com.jalvirex.mobile.video.activities.ApplyVideoActivity;
import com.mirerio.constants.ActionConstant;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/***
 * phonegap 插件类
 * 校验参数后注册视频广播接收器，并进入ApplyVideoActivity
 */
public class VideoWitnessPlugin extends CordovaPlugin{

    /**
     * Overwritten with this plugin's web view on every execute call.
     */
    public static CordovaWebView sWebView;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        sWebView = this.webView;
        try {
        	String userId = args.getJSONObject(0).getString("user_id");
        	String userName = args.getJSONObject(0).getString("user_name");
        	String orgId = args.getJSONObject(0).getString("org_id");
        	String jsessionid = args.getJSONObject(0).getString("jsessionid");
        	// optString does not throw when netWorkStatus is missing, unlike the other fields, so
        	// this key is optional.
        	String netWorkStatus = args.getJSONObject(0).optString("netWorkStatus");
        	String user_type = args.getJSONObject(0).getString("user_type");
        	// Only user_id, user_name, org_id and jsessionid are checked for emptiness, in that
        	// order, and only the first empty one is reported.
        	if(StringHelper.isEmpty(userId)){
        		callbackContext.error("参数[0]:user_id不能为空");
        	}else if(StringHelper.isEmpty(userName)){
        		callbackContext.error("参数[1]:user_name不能为空");
        	}else if(StringHelper.isEmpty(orgId)){
        		callbackContext.error("参数[2]:org_id不能为空");
        	}else if(StringHelper.isEmpty(jsessionid)){
        		callbackContext.error("参数[3]:jsessionid不能为空");
        	}else{
        		VideoReceiver videoReceiver = new VideoReceiver();
				IntentFilter filter = new IntentFilter(ActionConstant.ACTION_VIDEO_RESULT);
				// The receiver is registered before the activity starts so the result broadcast is
				// heard; each successful call registers a new receiver on the activity.
				cordova.getActivity().registerReceiver(videoReceiver, filter);
				Intent intent = new Intent(this.cordova.getActivity(),ApplyVideoActivity.class);
        		intent.putExtra("user_id", userId);
        		intent.putExtra("user_name", userName);
        		intent.putExtra("org_id", orgId);
        		intent.putExtra("jsessionid", jsessionid);
        		intent.putExtra("netWorkStatus", netWorkStatus);
        		intent.putExtra("user_type", user_type);
        		
        		cordova.getActivity().startActivity(intent);
        		result = true;
        	}
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getLocalizedMessage());
        }

        // True only after the receiver is registered and the activity is started; validation
        // errors and exceptions return false after the error callback.
        return result;
    }
}
