package com.jalvirex.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.AccountServer;

/** J1 finish, J2 update, J3 the host's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

	private PhoneGapActivity host = Robolectric.buildActivity(PhoneGapActivity.class).setup().get();
	private CallbackContext callback = new CallbackContext();

	private <T extends CordovaPlugin> T run(T plugin, String args) throws Exception {
		plugin.cordova = host;
		plugin.webView = new CordovaWebView();
		plugin.execute("", new JSONArray(args), callback);
		shadowOf(Looper.getMainLooper()).idle();
		return plugin;
	}

	@Test
	public void finishClosesTheHost() throws Exception {
		run(new FinishActivityPlugin(), "[]");
		assertTrue(host.isFinishing());
		assertEquals("success", callback.getAnswer());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Files.createTempDirectory("server").toFile();
		byte[] apk = new byte[10000];
		new File(dir, "app").mkdir();
		Files.write(new File(dir, "app/account.apk").toPath(), apk);
		AccountServer server = new AccountServer(0, dir, 1, 80);
		try {
			String url = "http://127.0.0.1:" + server.port() + "/app/account.apk";
			run(new UpdateManagerPlugin(), "[{url:'" + url + "',versionLatest:'2',versionLowest:'1',firstEnforcement:'0'}]");
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("检测到新版本,是否更新?", shadowOf(notice).getMessage());
			assertTrue(notice.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			File saved = new File(Environment.getExternalStorageDirectory(), "download/2account.apk");
			Intent install = null;
			for (int i = 0; i < 100 && install == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				install = shadowOf(host).getNextStartedActivity();
			}
			assertNotNull(install);
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(saved.getPath(), install.getData().getPath());
			assertEquals(apk.length, Files.readAllBytes(saved.toPath()).length);
		} finally {
			server.stop();
		}
	}

	@Test
	public void versionBelowTheLowestIsForced() throws Exception {
		run(new UpdateManagerPlugin(), "[{url:'http://127.0.0.1/a.apk',versionLatest:'3',versionLowest:'2',firstEnforcement:'0'}]");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本过低，请升级后再使用！", shadowOf(notice).getMessage());
		assertFalse(notice.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		notice.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.isFinishing());
	}

	@Test
	public void sameVersionShowsNothingAndEmptyUrlIsAnError() throws Exception {
		run(new UpdateManagerPlugin(), "[{url:'http://127.0.0.1/a.apk',versionLatest:'1',versionLowest:'1',firstEnforcement:'0'}]");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		run(new UpdateManagerPlugin(), "[{url:'',versionLatest:'2',versionLowest:'1',firstEnforcement:'0'}]");
		assertEquals("error: 参数[0]:地址不能为空", callback.getAnswer());
	}

	@Test
	public void hostDialogsShowHideAndRetitle() {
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
		host.waitDialog("", "", false, false);
		assertFalse(wait.isShowing());
	}
}
