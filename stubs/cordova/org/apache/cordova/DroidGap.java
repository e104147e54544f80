// Stand-in for Apache Cordova 2.x's DroidGap (no registry serves the 2.x API):
// the activity that hosts the web page and hands itself to the plugins as their CordovaInterface.
package org.apache.cordova;

import android.app.Activity;

import org.apache.cordova.api.CordovaInterface;

/**
 * Hosts no CordovaWebView and loads no page, unlike Cordova 2.x's DroidGap.
 */
public class DroidGap extends Activity implements CordovaInterface {

    @Override
    public Activity getActivity() {
        return this;
    }
}
