/*
 * Runs one plugin, or the launcher screen, under Robolectric and prints what happened instead of
 * asserting, so a run fails only on an exception. The plugin property's value serves twice: to
 * find the class in the config table and as the action given to execute. The argument array
 * defaults to one empty object.
 */
package com.jalvirex.mobile.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvirex.mobile.account.base.PhoneGapActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

/**
 * The start: does the Cordova host's part and no more.
 * mvn -B test -Dtest=HostExample -Dplugin=UpdateManager -Dargs='[{"url":"…","versionLatest":"2",…}]'
 * starts the page's host activity, creates the plugin that res/xml/config.xml names, gives it
 * cordova and webView, calls execute and prints the answer, what the page received, the dialog
 * shown and the activity started next. With no -Dplugin it starts the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("plugin", "");
		if (name.isEmpty()) {
			// Gets the launcher intent from the manifest; the activity is then built from its
			// class name with that same intent.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			if (launch == null) {
				System.out.println("no launcher activity declared");
				return;
			}
			Activity launcher = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			System.out.println("launcher: " + launcher.getClass().getName());
			print(launcher.getWindow().getDecorView());
			return;
		}
		PhoneGapActivity host = Robolectric.buildActivity(PhoneGapActivity.class).setup().get();
		// Needs a public no-argument constructor; a name missing from the table throws before
		// anything runs.
		CordovaPlugin plugin = (CordovaPlugin) Class.forName(pluginClass(name)).newInstance();
		plugin.cordova = host;
		// A fresh web view records the scripts the plugin sends to the page, which are printed at
		// the end.
		plugin.webView = new CordovaWebView();
		CallbackContext callback = new CallbackContext();
		boolean[] result = new boolean[1];
		Thread bridge = new Thread(() -> { // Cordova 2.x calls plugins off the UI thread
			try {
				// A JSON error is rethrown on the bridge thread, not in the test; join still
				// returns and result stays false.
				result[0] = plugin.execute(name, new JSONArray(System.getProperty("args", "[{}]")), callback);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		});
		bridge.start();
		bridge.join();
		// Idles the main looper for about two seconds, so background work and the tasks it posts
		// finish before printing.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("execute: " + result[0] + ", callback: " + callback.getAnswer());
		System.out.println("page received: " + plugin.webView.getScripts());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null) {
			System.out.println("dialog: " + dialog.getClass().getSimpleName()
					+ (dialog instanceof AlertDialog ? " " + shadowOf((AlertDialog) dialog).getMessage() : ""));
		}
		// Takes and removes the next started intent; toUri(0) prints it with its extras.
		Intent next = shadowOf(host).getNextStartedActivity();
		System.out.println("started: " + (next == null ? "nothing" : next.toUri(0)));
		System.out.println("host finishing: " + host.isFinishing());
	}

	/** Cordova 2.x's plugin table: &lt;plugin name="…" value="class"/&gt; in res/xml/config.xml */
	private static String pluginClass(String name) throws Exception {
		XmlResourceParser parser = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.config);
		// Scans the start tags in order; the first plugin element whose name attribute matches
		// wins.
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())
					&& name.equals(parser.getAttributeValue(null, "name"))) {
				return parser.getAttributeValue(null, "value");
			}
		}
		throw new IllegalArgumentException("no plugin named " + name + " in res/xml/config.xml");
	}

	private static void print(View view) {
		// Prints only shown text views, each with its class, walking groups depth first in child
		// order.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
