/*
 * Cordova plugin that finishes the host activity for any action, ignoring its arguments, and
 * reports success or the exception message to the JavaScript callback.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FinishActivityPlugin extends CordovaPlugin {
	@Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
    throws JSONException {
        boolean result = false;
        try{
            cordova.getActivity().finish();
            callbackContext.success();
            result = true;
        }
        catch(Exception e){
            e.printStackTrace();
            callbackContext.error(e.getLocalizedMessage());
        }
        // False only after a failure, once the error callback has been sent.
        return result;
    }
}
