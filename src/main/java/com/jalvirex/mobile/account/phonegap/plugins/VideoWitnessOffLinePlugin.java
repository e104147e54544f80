/*
 * Launches the offline video activity from JavaScript after checking the required string fields in
 * the first argument object, forwarding each field as an intent extra. The current web view is
 * also published statically.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Intent;

import com.jalvirex.mobile.account.base.utils.StringHelper;
import com.jalvirex.mobile.video.activities.OfflineVideoActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class VideoWitnessOffLinePlugin extends CordovaPlugin{

    /**
     * Replaced by this plugin's web view on every execute call, so other code reading it sees the
     * most recent caller.
     */
    public static CordovaWebView sWebView;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        sWebView = this.webView;
        try {
        	// getString throws when a key is absent; the catch below turns that into an error
        	// callback with the exception's message.
        	String userId = args.getJSONObject(0).getString("user_id");
        	String longestTime = args.getJSONObject(0).getString("longestTime");
        	String shortestTime = args.getJSONObject(0).getString("shortestTime");
        	String jsessionid = args.getJSONObject(0).getString("jsessionid");
        	String user_name = args.getJSONObject(0).getString("user_name");
        	String autentication_type = args.getJSONObject(0).getString("autentication_type");
        	// Fields are checked in order and only the first empty one is reported; jsessionid is
        	// not among the checked fields.
        	if(StringHelper.isEmpty(userId)){
        		callbackContext.error("参数[0]:user_id不能为空");
        	}else if(StringHelper.isEmpty(longestTime)){
        		callbackContext.error("参数[2]:longestTime不能为空");
        	}else if(StringHelper.isEmpty(shortestTime)){
        		callbackContext.error("参数[3]:shortestTime不能为空");
        	}else if(StringHelper.isEmpty(user_name)){
        		callbackContext.error("参数[4]:user_name不能为空");
        	}else if(StringHelper.isEmpty(autentication_type)){
        		callbackContext.error("参数[4]:autentication_type不能为空");
        	}else{
        		Intent intent = new Intent(this.cordova.getActivity(),OfflineVideoActivity.class);
        		intent.putExtra("user_id", userId);
        		intent.putExtra("longestTime", longestTime);
        		intent.putExtra("shortestTime", shortestTime);
        		intent.putExtra("jsessionid", jsessionid);
        		intent.putExtra("user_name", user_name);
        		intent.putExtra("autentication_type",autentication_type);
        		cordova.getActivity().startActivity(intent);
        		result = true;
        	}
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getLocalizedMessage());
        }

        // True only when the activity was started; every error path returns false after calling
        // the error callback.
        return result;
    }
}
