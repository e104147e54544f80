// Stand-in for Apache Cordova 2.x's CallbackContext: keeps the answer the plugin gave the page.
package org.apache.cordova.api;

public class CallbackContext {

    private String answer;

    public void success() {
        answer = "success";
    }

    public void error(String message) {
        answer = "error: " + message;
    }

    /** "success", "error: <message>", or null while the plugin has not answered. */
    public String getAnswer() {
        return answer;
    }
}
