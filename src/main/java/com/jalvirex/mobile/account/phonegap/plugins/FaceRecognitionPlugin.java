/*
 * Cordova plugin that requires user_id and jsessionid in the first argument object, then opens
 * FaceCameraActivity with CarmeraPlugin's photo extras plus id_no. It keeps the calling webView in
 * its own static field and returns true only when the activity was started.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Intent;

import com.jalvirex.mobile.account.activitys.FaceCameraActivity;
import com.jalvirex.mobile.account.base.utils.StringHelper;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * phonegap 插件类
 * 校验参数后进入FaceCameraActivity拍摄人脸照片，比对结果通过imgState返回页面
 */
public class FaceRecognitionPlugin extends CordovaPlugin {

    public static CordovaWebView staWebview;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        staWebview = this.webView;
        try {
        	JSONObject json = args.getJSONObject(0);
        	String userId = json.getString("user_id");
        	// Absent keys throw JSONException, which the catch below reports with its message;
        	// values that are present but blank get the fixed error texts.
        	String jsessionid = json.getString("jsessionid");
        	if(StringHelper.isEmpty(userId)){
        		callbackContext.error("参数[0]:user_id不能为空");
        	}else if(StringHelper.isEmpty(jsessionid)){
        		callbackContext.error("参数[1]:jsessionid不能为空");
        	}else{
        		Intent intent = new Intent(this.cordova.getActivity(), FaceCameraActivity.class);
        		CarmeraPlugin.putPhotoExtras(intent, json);
        		// Set to an empty string when the page omits id_no.
        		intent.putExtra("id_no", json.optString("id_no"));
        		cordova.getActivity().startActivity(intent);
        		result = true;
        	}
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getLocalizedMessage());
        }

        return result;
    }
}
