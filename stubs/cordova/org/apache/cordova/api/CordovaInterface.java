// Stand-in for Apache Cordova 2.x's CordovaInterface: what a plugin knows of its host.
package org.apache.cordova.api;

import android.app.Activity;

/**
 * Declares only getActivity, of the several methods Cordova 2.x's interface has.
 */
public interface CordovaInterface {

    Activity getActivity();
}
