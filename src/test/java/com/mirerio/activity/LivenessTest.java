/*
 * Runs the liveness capture screen from start to result against a local account server. Each test
 * starts a fresh server on a temporary directory and installs a TestFaceEngine whose answers the
 * test sets. The frames helper feeds the same mid-grey NV21 frame to the capture's preview
 * callback every 30 ms and drains the main looper. It returns as soon as the capture starts
 * another activity, which is how the result page of each flow is caught. Other tests call the
 * upload and verify actions directly to see how the capture reacts to a chosen server answer.
 */
package com.mirerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.jalvirex.mobile.account.Page;
import com.landavan.authenverifysimple.R;
import com.mirerio.ShadowNv21Image;
import com.mirerio.TestFaceEngine;
import com.mirerio.action.FaceVerifyAction;
import com.mirerio.action.UploadVideoAction;
import com.mirerio.antifake.FaceEngineHelper;
import com.mirerio.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountServer;

/** The capture from its start, behind the engine's expiry check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNv21Image.class)
public class LivenessTest {
	private AccountServer server;
	/**
	 * The server's directory, where tests place the ID photo and look for the uploaded live photo
	 * and video.
	 */
	private File dir;
	private TestFaceEngine engine;
	/**
	 * One 640x480 NV21 frame: a full luminance plane plus half as many chroma bytes, 640*480*3/2 =
	 * 460800 bytes.
	 */
	private final byte[] frame = new byte[640 * 480 * 3 / 2];

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("server").toFile();
		server = new AccountServer(0, dir, 1, 80);
		engine = new TestFaceEngine(RuntimeEnvironment.getApplication()).install();
		// 128 in every byte makes a mid-grey frame with neutral colour.
		Arrays.fill(frame, (byte) 128);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityController<MipcaActivityCapture> controller() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class);
		intent.putExtra("user_id", "u1");
		intent.putExtra("jsessionid", "s1");
		// The capture gets the local server's real port through its url extra.
		intent.putExtra("url", "http://127.0.0.1:" + server.port() + "/servlet/json?");
		return Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup();
	}

	/** Preview frames until the capture starts another screen or the condition holds. */
	private Intent frames(Activity activity, BooleanSupplier until, Camera camera) throws Exception {
		// At most 500 frames, about 15 seconds of sleeps; the condition is checked before each
		// frame, so a condition that holds stops the feeding.
		for (int i = 0; i < 500 && !until.getAsBoolean(); i++) {
			((Camera.PreviewCallback) activity).onPreviewFrame(frame, camera);
			// Real time between frames gives work off the main looper a chance to move on before
			// the looper is drained.
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity consumes the intent, so each started screen is returned once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private void idPhoto(int grey) throws Exception {
		// A small uniform picture, the same grey as the frames when called with 128, saved under
		// u1's ID photo name in the server's photos folder.
		Bitmap id = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
		id.eraseColor(Color.rgb(grey, grey, grey));
		new File(dir, "photos").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "photos/u1_" + AccountServer.ID_PHOTO + ".jpg"));
		id.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void liveFaceIsVerifiedAndItsVideoUploaded() throws Exception {
		idPhoto(128);
		Field utils = Utils.class.getDeclaredField("instance"); // a new app, a new speech engine
		utils.setAccessible(true);
		// Clearing the static field makes getInstance build a new Utils, so the speech engine
		// belongs to this test's application.
		utils.set(null, null);
		Utils.getInstance().initTTS(RuntimeEnvironment.getApplication());
		ActivityController<MipcaActivityCapture> controller = controller();
		MipcaActivityCapture capture = controller.get();
		// A three-byte face.mp4 in the capture's external files folder is what the server must end
		// up storing as videos/u1.mp4.
		Files.write(new File(capture.getExternalFilesDir(null), "face.mp4").toPath(), new byte[] {1, 2, 3});
		capture.findViewById(R.id.start).performClick();
		Camera camera = Camera.open();

		TextView tips = (TextView) capture.findViewById(R.id.top_tips);
		// With mouth at 0.1 the flow reaches the open-mouth prompt without starting another
		// screen, and the same words are spoken.
		assertEquals(null, frames(capture, () -> tips.getText().toString().equals("请张嘴"), camera));
		assertEquals("请张嘴", tips.getText().toString());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("请张嘴", shadowOf(tts).getLastSpokenText());

		// Raising mouth to 0.5 lets the prompt be answered; the frames then run until the result
		// page is started.
		engine.mouth = 0.5f;
		Intent result = frames(capture, () -> false, camera);
		assertNotNull(result);
		assertEquals(ActivityIndex.class.getName(), result.getComponent().getClassName());
		// flag 1 with pass_flag 1 is a passed face; the server then holds u1's live photo and the
		// three-byte video.
		assertEquals(1, result.getIntExtra("flag", -1));
		assertEquals("1", result.getStringExtra("pass_flag"));
		assertTrue(new File(dir, "photos/u1_live.jpg").isFile());
		assertEquals(3, new File(dir, "videos/u1.mp4").length());

		ActivityIndex index = Robolectric.buildActivity(ActivityIndex.class, result).setup().get();
		controller.pause().stop().destroy(); // as on a device: the capture goes once its result page is up
		View decor = index.getWindow().getDecorView();
		// Draws the result page once, and then its window background is checked.
		decor.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertTrue(decor.getBackground() instanceof BitmapDrawable);
		// The background must be the bitmap held in the capture's static tempBitmap, which is
		// still there after the capture was destroyed.
		assertEquals(MipcaActivityCapture.tempBitmap, ((BitmapDrawable) decor.getBackground()).getBitmap());
	}

	@Test
	public void withoutTheEngineLibraryTheLauncherEndsNotLive() throws Exception {
		// With no engines registered, the launcher still opens the capture.
		FaceEngineHelper.getInstance().clearEngineList();
		TeachActivity teach = Robolectric.buildActivity(TeachActivity.class).setup().get();
		teach.findViewById(R.id.btn_experience).performClick();
		Intent next = shadowOf(teach).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), next.getComponent().getClassName());
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, next).setup().get();
		// When started from the teaching screen, the capture's static url is this fixed address
		// and not the local server's.
		assertEquals("http://127.0.0.1:8088/servlet/json?", MipcaActivityCapture.url);
		capture.findViewById(R.id.start).performClick();

		Intent result = frames(capture, () -> false, Camera.open());
		assertEquals(ActivityIndex.class.getName(), result.getComponent().getClassName());
		// flag 0 and an empty user_id: the flow ends as not live with no user.
		assertEquals(0, result.getIntExtra("flag", -1));
		assertEquals("", result.getStringExtra("user_id"));
	}

	@Test
	public void videoUploadAnsweredWithCamelCaseKeysOpensTheResult() throws Exception {
		MipcaActivityCapture capture = controller().get();
		// errorNo 0 in camelCase counts as success and opens the result page with flag 1.
		new UploadVideoAction("{\"errorNo\":\"0\",\"errorInfo\":\"ok\"}".getBytes("UTF-8")).update(capture);
		Intent result = shadowOf(capture).getNextStartedActivity();
		assertEquals(ActivityIndex.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra("flag", -1));
	}

	@Test
	public void verifyRetriesWhileTheServerIsBusyThenGivesUp() throws Exception {
		MipcaActivityCapture capture = controller().get();
		HashMap<String, Object> busy = new HashMap<String, Object>();
		// responseCode -14 is the busy answer: the first two are retried and the third finishes
		// the capture with the busy toast.
		busy.put("responseCode", -14);
		new FaceVerifyAction(busy).update(capture);
		new FaceVerifyAction(busy).update(capture);
		assertEquals(false, capture.isFinishing());
		new FaceVerifyAction(busy).update(capture);
		assertTrue(capture.isFinishing());
		assertEquals("系统繁忙，请重试！", ShadowToast.getTextOfLatestToast());
		// both retries went to the server: their answers come here, not to the next test's capture
		assertTrue(Page.until(() -> ShadowToast.shownToastCount() == 3));
		// The replies to those retries each raise a toast, the latest carrying -999.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("-999"));
	}
}
