/*
 * Cordova plugin that checks user_id and img_type in the first argument object, then opens
 * CameraActivity with the page's photo parameters copied into the intent. The action name is not
 * examined. execute returns true only when the activity was started; validation failures and
 * caught exceptions answer the page through callbackContext.error.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Intent;

import com.jalvirex.mobile.account.activitys.CameraActivity;
import com.jalvirex.mobile.account.base.utils.StringHelper;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * phonegap 插件类
 * 校验参数后进入CameraActivity拍照或从相册选择，结果通过imgState返回页面
 */
public class CarmeraPlugin extends CordovaPlugin {

    public static CordovaWebView staWebview;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        // Assigned before validation, so the static field refers to the latest calling page even
        // when the call fails.
        staWebview = this.webView;
        try {
        	JSONObject json = args.getJSONObject(0);
        	// A missing user_id or img_type throws here, and the page gets the exception's message
        	// instead of the fixed texts below.
        	String userId = json.getString("user_id");
        	String imgType = json.getString("img_type");
        	if(StringHelper.isEmpty(userId)){
        		callbackContext.error("参数[0]:user_id不能为空");
        	}else if(StringHelper.isEmpty(imgType)){
        		callbackContext.error("参数[1]:img_type不能为空");
        	}else{
        		Intent intent = new Intent(this.cordova.getActivity(), CameraActivity.class);
        		putPhotoExtras(intent, json);
        		intent.putExtra("needUpload", json.optString("needUpload", "yes"));
        		cordova.getActivity().startActivity(intent);
        		result = true;
        	}
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getLocalizedMessage());
        }

        return result;
    }

    /** 拍照界面读取的页面参数 */
    static void putPhotoExtras(Intent intent, JSONObject json) throws JSONException {
        // Shared with FaceRecognitionPlugin. optString gives an empty string for absent keys, so
        // every listed extra is set, while mobile_no is added only when the page sent it.
        intent.putExtra("CAMERA_TYPE", json.optInt("CAMERA_TYPE", 8437760));
        for (String key : new String[] { "PHOTO_TYPE", "user_id", "img_type", "uuid", "rodam", "md5", "url", "clientinfo", "jsessionid", "funcNo" }) {
            intent.putExtra(key, json.optString(key));
        }
        if (json.has("mobile_no")) {
            intent.putExtra("mobile_no", json.getString("mobile_no"));
        }
    }
}
