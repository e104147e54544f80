// Stand-in for Apache Cordova 2.x's CordovaWebView (no registry serves the 2.x API):
// there is no page here, so the scripts sent to it are kept in order to be read.
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a WebView, unlike Cordova 2.x's, which extends Android's WebView.
 */
public class CordovaWebView {

    private final List<String> scripts = new ArrayList<String>();

    public synchronized void sendJavascript(String statement) {
        scripts.add(statement);
    }

    /** What the page has received so far, in order. */
    public synchronized List<String> getScripts() {
        return new ArrayList<String>(scripts);
    }
}
