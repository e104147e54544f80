/*
 * Tests FaceRecognitionPlugin from the page's call through photo submission and the server's
 * answer. takeAndSubmit builds the face photograph screen from the intent FaceCameraActivity
 * starts, takes the grey picture and submits it. Each test then varies one thing: what the stub
 * server has on file, whether the server is running, or an error handed directly to
 * FaceRecAction's handler.
 */
package com.jalvirex.mobile.account.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import com.jalvirex.mobile.account.Page;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.ShadowPhotoCamera;
import com.jalvirex.mobile.account.phonegap.plugins.FaceRecognitionPlugin;
import com.jalvirex.mobile.video.actions.FaceRecAction;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountServer;

/** Face photo recognition from the page's call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPhotoCamera.class)
public class FaceRecognitionTest {
	private Page page;

	@After
	public void tearDown() {
		page.server.stop();
	}

	/** The page asks for a face photo; the customer takes it and submits it. */
	private FacePhotographActivity takeAndSubmit() throws Exception {
		FaceCameraActivity camera = page.call(new FaceRecognitionPlugin(),
				"[{user_id:'u1',jsessionid:'s1',id_no:'110101199001011234',img_type:'3'}]", FaceCameraActivity.class);
		// FaceCameraActivity only passes the request on: it has already finished and left the
		// photograph screen's intent behind.
		assertTrue(camera.isFinishing());
		FacePhotographActivity photo = Robolectric.buildActivity(FacePhotographActivity.class,
				shadowOf(camera).getNextStartedActivity()).setup().get();
		photo.findViewById(R.id.btn_get_photo).performClick();
		// The OK button becomes visible only once a picture has been taken.
		assertEquals(View.VISIBLE, photo.findViewById(R.id.btn_photo_ok).getVisibility());
		photo.findViewById(R.id.btn_photo_ok).performClick();
		return photo;
	}

	@Test
	public void matchingFaceIsToldToThePage() throws Exception {
		page = new Page(1);
		new File(page.dir, "photos").mkdirs();
		// The ID photo on file is the same grey 128 JPEG that the shadow camera takes by default.
		Files.write(new File(page.dir, "photos/u1_" + AccountServer.ID_PHOTO + ".jpg").toPath(), ShadowPhotoCamera.jpeg(128));
		FacePhotographActivity photo = takeAndSubmit();
		assertTrue(Page.until(photo::isFinishing));
		// The page gets four values from the server's answer, with the submitted picture's
		// base64Str among them.
		assertEquals("[imgState('1','100','" + FacePhotographActivity.base64Str + "','80')]", page.received().toString());
	}

	@Test
	public void noIdPhotoOnFileEndsWithTheServersNotice() throws Exception {
		page = new Page(1);
		FacePhotographActivity photo = takeAndSubmit();
		assertTrue(Page.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Without an ID photo the page still receives zeros, and an alert must be confirmed before
		// the screen closes.
		assertEquals("[imgState('0','0','" + FacePhotographActivity.base64Str + "','0')]", page.received().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Page.until(photo::isFinishing));
	}

	@Test
	public void otherServerErrorsRetakeAndNetworkErrorsClose() throws Exception {
		page = new Page(1);
		FacePhotographActivity photo = takeAndSubmit();
		Bundle refused = new Bundle();
		refused.putString("error_code", "-1");
		// Feeds the update handler an error_code of -1 directly, so the refusal path runs without
		// the server.
		new FaceRecAction().update().handler(photo, 1, refused);
		assertEquals("人脸比对未通过，请重新拍照", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.btn_get_photo).getVisibility());
		assertEquals(View.INVISIBLE, photo.findViewById(R.id.btn_photo_ok).getVisibility());

		// With the server stopped, the next submit fails on the network, which closes the screen
		// with a toast instead of offering a retake.
		page.server.stop();
		photo.findViewById(R.id.btn_get_photo).performClick();
		photo.findViewById(R.id.btn_photo_ok).performClick();
		assertTrue(Page.until(photo::isFinishing));
		assertEquals("网络不给力，请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyUserIsRefused() throws Exception {
		page = new Page(1);
		page.call(new FaceRecognitionPlugin(), "[{user_id:'',jsessionid:'s1'}]", FaceCameraActivity.class);
		// An empty user_id is refused, and the reason goes back through the callback.
		assertEquals("error: 参数[0]:user_id不能为空", page.callback.getAnswer());
	}
}
