/*
 * Tests plugins that act on the PhoneGapActivity host, and the host's own dialogs. Each test gets
 * a fresh Page with its stub server, which is stopped afterwards. run calls a plugin on a separate
 * thread and then idles the main looper once, so work the plugin posted to the UI thread has run
 * before the assertions. The update tests vary only the version arguments: lowest 2 forces the
 * update, latest 2 with lowest 1 offers it, and latest 1 shows nothing.
 */
package com.jalvirex.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.jalvirex.mobile.account.base.PhoneGapActivity;
import com.jalvirex.mobile.account.phonegap.plugins.FinishActivityPlugin;
import com.jalvirex.mobile.account.phonegap.plugins.UpdateManagerPlugin;

import java.io.File;
import java.nio.file.Files;

import org.apache.cordova.api.CordovaPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Closing the web screen, the app update and the host's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

	/**
	 * A new Page per test, so callback answers and received scripts start empty.
	 */
	private Page page;
	private PhoneGapActivity host;

	@Before
	public void setUp() throws Exception {
		page = new Page(1);
		host = page.host;
	}

	@After
	public void tearDown() {
		page.server.stop();
	}

	/** As Cordova 2.x does, the plugin runs off the UI thread. */
	private void run(CordovaPlugin plugin, String args) throws Exception {
		Thread bridge = new Thread(() -> {
			try {
				// Activity.class matters only if the plugin starts a screen, which is then built
				// and returned.
				page.call(plugin, args, Activity.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		bridge.start();
		bridge.join();
		// One idle runs what the plugin posted while it ran; any later background work needs
		// Page.until.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void finishClosesTheHost() throws Exception {
		run(new FinishActivityPlugin(), "[]");
		assertTrue(host.isFinishing());
		assertEquals("success", page.callback.getAnswer());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// Mounted storage lets the download be written; only its size is checked afterwards.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] apk = new byte[10000];
		new File(page.dir, "app").mkdir();
		Files.write(new File(page.dir, "app/account.apk").toPath(), apk);
		// The stub server was given page.dir, so the file placed there is what this URL returns.
		String url = "http://127.0.0.1:" + page.server.port() + "/app/account.apk";
		run(new UpdateManagerPlugin(), "[{url:'" + url + "',versionLatest:'2',versionLowest:'1',firstEnforcement:'0'}]");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本,是否更新?", shadowOf(notice).getMessage());
		// A shown negative button means the update can be declined.
		assertTrue(notice.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The saved name is the latest version followed by the file name from the URL.
		File saved = new File(Environment.getExternalStorageDirectory(), "download/2account.apk");
		// Polls for up to ten seconds, idling the main looper, until the install intent has been
		// started.
		assertTrue(Page.until(() -> shadowOf(host).peekNextStartedActivity() != null));
		Intent install = shadowOf(host).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());
		assertEquals(apk.length, Files.readAllBytes(saved.toPath()).length);
	}

	@Test
	public void withoutStorageTheDownloadEndsWithANotice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		run(new UpdateManagerPlugin(), "[{url:'http://127.0.0.1/a.apk',versionLatest:'2',versionLowest:'1',firstEnforcement:'0'}]");
		// After the notice is confirmed, the latest alert dialog is the download's, which must
		// close by itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Page.until(() -> !download.isShowing()));
		assertEquals("请求超时,程序下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionBelowTheLowestIsForced() throws Exception {
		run(new UpdateManagerPlugin(), "[{url:'http://127.0.0.1/a.apk',versionLatest:'3',versionLowest:'2',firstEnforcement:'0'}]");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本过低，请升级后再使用！", shadowOf(notice).getMessage());
		// Without a negative button the notice can't be declined, and cancelling it finishes the
		// host.
		assertFalse(notice.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		notice.cancel();
		// Runs what the cancel posted before the host is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.isFinishing());
	}

	@Test
	public void sameVersionShowsNothingAndMissingOrEmptyArgumentsAreErrors() throws Exception {
		run(new UpdateManagerPlugin(), "[{url:'http://127.0.0.1/a.apk',versionLatest:'1',versionLowest:'1',firstEnforcement:'0'}]");
		// With latest and lowest both 1, no dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		run(new UpdateManagerPlugin(), "[{url:'http://127.0.0.1/a.apk',versionLatest:'2'}]");
		// A missing key ends with its JSON error text in the callback.
		assertEquals("error: No value for versionLowest", page.callback.getAnswer());
		run(new UpdateManagerPlugin(), "[{url:'',versionLatest:'2',versionLowest:'1',firstEnforcement:'0'}]");
		// An empty url is refused through the callback.
		assertEquals("error: 参数[0]:地址不能为空", page.callback.getAnswer());
	}

	@Test
	public void hostDialogsShowHideAndRetitle() {
		// showLaunchDialog and waitDialog show their dialog when their boolean is true and hide it
		// when false; changeDialogInfo retitles the dialog already showing.
		host.showLaunchDialog(true);
		Dialog launch = ShadowDialog.getLatestDialog();
		assertTrue(launch.isShowing());
		host.showLaunchDialog(false);
		assertFalse(launch.isShowing());

		host.waitDialog("请稍等", "正在加载", false, true);
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		host.changeDialogInfo("上传", "正在上传");
		assertEquals("上传", shadowOf(wait).getTitle());
		// An empty title and message with the last flag false dismiss the waiting dialog.
		host.waitDialog("", "", false, false);
		assertFalse(wait.isShowing());
	}
}
