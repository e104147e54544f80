// Stand-in for Apache Cordova 2.x's CordovaPlugin: the host sets cordova and webView, then calls execute.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    public abstract boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException;
}
