/*
 * Tests CarmeraPlugin's capture flow under Robolectric. Native graphics let real JPEGs be encoded
 * and decoded, and ShadowPhotoCamera supplies the taken picture. open makes a new Page and stub
 * server and returns the CameraActivity the plugin starts. On the camera path, the picture goes
 * through PhotographActivity and its result is fed back by hand; on the gallery path, the test
 * answers the ACTION_PICK request directly. The tests then wait with Page.until and check what the
 * page received, the saved file, the server's copy and the toasts.
 */
package com.jalvirex.mobile.account.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.jalvirex.mobile.account.Page;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.ShadowPhotoCamera;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.phonegap.plugins.CarmeraPlugin;
import com.jalvirex.mobile.account.tools.EditPhotoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** ID and photo capture from the page's call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPhotoCamera.class)
public class CameraTest {
	private Page page;

	@After
	public void tearDown() {
		page.server.stop();
	}

	/**
	 * Each call makes a new Page and server and stores it in the field. The file name comes from
	 * user_id and img_type: u1 and 4 give u1_4.jpg.
	 */
	private CameraActivity open(String needUpload, int cameraType, String funcNo) throws Exception {
		page = new Page(1);
		// In these tests, CAMERA_TYPE 8437760 starts the photograph screen for a result and
		// 8437761 sends an ACTION_PICK request; needUpload yes shows a preview that uploads on OK.
		return page.call(new CarmeraPlugin(), "[{user_id:'u1',img_type:'4',PHOTO_TYPE:'身份证正面',needUpload:'" + needUpload
				+ "',CAMERA_TYPE:" + cameraType + ",url:'" + page.url() + "',jsessionid:'s1',funcNo:'" + funcNo + "'}]",
				CameraActivity.class);
	}

	/** The customer takes the picture on the photograph screen and confirms it. */
	private void photograph(CameraActivity camera) {
		// Robolectric does not pass results between separately built activities, so the request
		// intent is taken here and RESULT_OK is fed back by hand.
		Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
		PhotographActivity photo = Robolectric.buildActivity(PhotographActivity.class, request).setup().get();
		// The take button reaches the shadowed takePicture, which returns the grey JPEG, and the
		// OK button then finishes the screen.
		photo.findViewById(R.id.btn_get_photo).performClick();
		photo.findViewById(R.id.btn_photo_ok).performClick();
		assertTrue(photo.isFinishing());
		shadowOf(camera).receiveResult(request, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void pictureGoesToThePageAndIsSaved() throws Exception {
		CameraActivity camera = open("no", 8437760, "501520");
		photograph(camera);
		// The result is handled in the background, so the test waits for the camera screen to
		// close.
		assertTrue(Page.until(camera::isFinishing));
		assertEquals(1, page.received().size());
		// Without upload, the page gets the picture itself as a base64 data URL, exactly once.
		assertTrue(page.received().get(0).startsWith("imgState('data:image/jpg;base64,/9j/"));
		assertTrue(new File(camera.getImageFileName()).getName().equals("u1_4.jpg"));
		assertTrue(new File(camera.getImageFileName()).length() > 0);
	}

	@Test
	public void previewUploadsThePictureAndCloseDeletesIt() throws Exception {
		CameraActivity camera = open("yes", 8437760, "501520");
		photograph(camera);
		// With upload, the preview's OK button appears only after the picture has loaded.
		assertTrue(Page.until(() -> camera.findViewById(CameraActivity.OK_BUTTON_ID) != null));
		camera.findViewById(CameraActivity.OK_BUTTON_ID).performClick();
		assertTrue(Page.until(camera::isFinishing));
		// After a successful upload, the page receives the activity's base64Str.
		assertEquals("[imgState('" + CameraActivity.base64Str + "')]", page.received().toString());
		// The stub server stores the upload under photos with the same name, byte for byte equal
		// to the local file.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(camera.getImageFileName()).toPath()),
				Files.readAllBytes(new File(page.dir, "photos/u1_4.jpg").toPath())));

		CameraActivity again = open("yes", 8437760, "501520");
		photograph(again);
		assertTrue(Page.until(() -> again.findViewById(CameraActivity.BACK_BUTTON_ID) != null));
		// Back on the preview closes the screen at once and deletes the saved picture.
		again.findViewById(CameraActivity.BACK_BUTTON_ID).performClick();
		assertTrue(again.isFinishing());
		assertFalse(new File(again.getImageFileName()).exists());
	}

	@Test
	public void uploadRefusedByTheServerIsToldAndTheScreenStays() throws Exception {
		CameraActivity camera = open("yes", 8437760, "509999");
		photograph(camera);
		assertTrue(Page.until(() -> camera.findViewById(CameraActivity.OK_BUTTON_ID) != null));
		camera.findViewById(CameraActivity.OK_BUTTON_ID).performClick();
		// The server's refusal of the unknown function number arrives as a toast, and the screen
		// stays open for another try.
		assertTrue(Page.until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("上传失败：功能号509999不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(camera.isFinishing());
	}

	@Test
	public void cameraWithoutAPictureIsToldWithoutACrash() throws Exception {
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Collects exceptions from any thread that has no handler of its own, so a crash in
		// background work shows up in the list.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		CameraActivity camera = open("no", 8437760, "501520");
		// Clears the picture held in the shared State and any earlier file, so the result arrives
		// with no picture at all.
		State.getState().setByteImage(null);
		new File(camera.getImageFileName()).delete(); // an earlier picture of this user
		Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
		shadowOf(camera).receiveResult(request, Activity.RESULT_OK, new Intent());
		assertTrue(Page.until(camera::isFinishing));
		// Gives late background work time to throw before the handler is removed.
		Thread.sleep(300);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals("获取图片失败，请重新调用系统相机进行拍摄", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", crashes.toString());
		assertFalse(new File(camera.getImageFileName()).exists());
	}

	@Test
	public void pictureThatCantBeTakenIsToldAndOnlyBackLeaves() throws Exception {
		CameraActivity camera = open("no", 8437760, "501520");
		Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
		PhotographActivity photo = Robolectric.buildActivity(PhotographActivity.class, request).setup().get();
		((EditPhotoView) photo.findViewById(R.id.pv_view)).close(); // the camera is gone
		// With the camera view closed, taking a picture fails with a toast and leaves the button
		// enabled for a retry.
		photo.findViewById(R.id.btn_get_photo).performClick();
		assertEquals("拍照失败，请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(photo.findViewById(R.id.btn_get_photo).isEnabled());
		// Volume up does not leave the screen; only back finishes it.
		photo.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(photo.isFinishing());
		photo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(photo.isFinishing());
	}

	@Test
	public void galleryAnsweringWithoutAPictureIsToldOnce() throws Exception {
		CameraActivity camera = open("no", 8437761, "501520");
		Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
		// RESULT_OK with no data intent is the gallery answering without a picture.
		shadowOf(camera).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(Page.until(camera::isFinishing));
		// Sleeping and idling again gives a second toast the chance to appear; exactly one is
		// expected.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void galleryPictureIsLoaded() throws Exception {
		CameraActivity camera = open("no", 8437761, "501520");
		File picked = File.createTempFile("picked", ".jpg");
		// Writes a real JPEG and answers with its file Uri, as a gallery would.
		Files.write(picked.toPath(), ShadowPhotoCamera.jpeg(90));
		Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(camera).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(Page.until(camera::isFinishing));
		assertTrue(page.received().get(0).startsWith("imgState('data:image/jpg;base64,"));
	}

	@Test
	public void cancelledCameraDeletesAndFinishes() throws Exception {
		CameraActivity camera = open("no", 8437760, "501520");
		// Cancelling must delete a file already at the picture's path.
		Files.write(new File(camera.getImageFileName()).toPath(), new byte[] {1});
		Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
		shadowOf(camera).receiveResult(request, Activity.RESULT_CANCELED, null);
		// Cancel is handled at once, with no waiting.
		assertTrue(camera.isFinishing());
		assertFalse(new File(camera.getImageFileName()).exists());
		assertTrue(page.received().isEmpty());
	}
}
