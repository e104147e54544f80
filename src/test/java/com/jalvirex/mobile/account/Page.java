package com.jalvirex.mobile.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.account.base.PhoneGapActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.AccountServer;

/** The web page's side: its host activity, what it received, and the back-end it talks to. */
public class Page {
	/**
	 * Built when the Page is created, before the constructor body runs, so every Page gets its own
	 * host activity.
	 */
	public final PhoneGapActivity host = Robolectric.buildActivity(PhoneGapActivity.class).setup().get();
	public final CordovaWebView webView = new CordovaWebView();
	public final CallbackContext callback = new CallbackContext();
	public final File dir;
	public final AccountServer server;
	private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

	public Page(int seats) throws Exception {
		dir = Files.createTempDirectory("server").toFile();
		// The port the back-end really listens on is read back through port().
		server = new AccountServer(0, dir, seats, 80);
		// Points the app's video server setting at this back-end, so requests go to it.
		ConfigStore.setConfigValue("system", "VIDEO_SERVER_URL", url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.port() + "/servlet/json?";
	}

	/** The page calls the plugin; answers the screen it opened. */
	public <T extends Activity> T call(CordovaPlugin plugin, String args, Class<T> screen) throws Exception {
		plugin.cordova = host;
		plugin.webView = webView;
		// Runs on the calling thread; HostJobsTest wraps it in a bridge thread.
		plugin.execute("", new JSONArray(args), callback);
		// Only the first activity the host started becomes a screen; null if none was started.
		Intent next = shadowOf(host).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
		// Kept so leave() can drive that screen through pause, stop and destroy.
		screens.put(controller.get(), controller);
		return controller.get();
	}

	/** The customer leaves a screen the page opened. */
	public void leave(Activity screen) {
		// Only screens opened through call() can be left; for any other the lookup yields null and
		// this throws.
		screens.get(screen).pause().stop().destroy();
	}

	/** Lets background work and the UI thread run until the condition holds (or ten seconds pass). */
	public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms make the ten seconds; the condition is checked once more after the
		// last round.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	public List<String> received() {
		return webView.getScripts();
	}
}
