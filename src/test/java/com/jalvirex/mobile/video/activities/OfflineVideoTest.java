/*
 * Drives the offline video-witness screen under Robolectric. Each test opens the screen through
 * the page's plugin call for user u1, whose shortest recording time is 5 seconds and longest is
 * 30. A recording is made by clicking the record button and writing a four-byte file at the
 * expected path, then the test stops, plays, uploads or deletes it and checks the screen's flag,
 * its toasts and the calls the page received. The clock shown on screen, advanced through the main
 * looper, decides when a recording has lasted long enough. Two tests point the video server
 * setting at a local HTTP server so they can choose the upload's answer.
 */
package com.jalvirex.mobile.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.account.Page;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.phonegap.plugins.VideoWitnessOffLinePlugin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The offline video witness from the page's call. */
@RunWith(RobolectricTestRunner.class)
public class OfflineVideoTest {
	/**
	 * One argument object for the plugin: user u1, longest 30 and shortest 5 seconds, session s1.
	 * emptyUserIsRefused replaces u1 with an empty string to get the user_id refusal.
	 */
	private static final String ARGS = "[{user_id:'u1',longestTime:'30',shortestTime:'5',jsessionid:'s1',user_name:'张三',autentication_type:'1'}]";
	private Page page;
	private OfflineVideoActivity screen;
	private File video;

	@Before
	public void setUp() throws Exception {
		page = new Page(1);
		// The plugin call hands back the activity it opened, so tests can click its views and read
		// fields such as mCancelFlag directly.
		screen = page.call(new VideoWitnessOffLinePlugin(), ARGS, OfflineVideoActivity.class);
		// Path of u1's recording under external storage: record writes it, and the delete and
		// failed-upload tests check or remove it.
		video = new File(Environment.getExternalStorageDirectory(), "jalvirex_account/u1_offline.mp4");
	}

	@After
	public void tearDown() {
		// Each test builds a new Page in setUp, so that page's server is stopped after every test.
		page.server.stop();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	/** Records for the given seconds; the device's recorder writes the file. */
	private void record(int seconds) throws Exception {
		click(R.id.btn_video);
		// These four bytes are what the upload test later expects to find on the server as
		// videos/u1.mp4, 4 bytes long.
		Files.write(video.toPath(), new byte[] {1, 2, 3, 4});
		idle(seconds);
	}

	/** The recording clock runs until it shows the given seconds. */
	private void idle(int seconds) {
		// The clock text is zero-padded minutes and seconds, so 6 seconds gives 00:06; this form
		// only fits times under a minute, which the 30-second longest time stays within.
		String shown = String.format("00:%02d", seconds);
		// At most 100 half-second steps, 50 seconds of looper time, and then it returns without
		// failing; the caller's assertions report a clock that never got there.
		for (int i = 0; i < 100 && !shown.equals(((TextView) screen.findViewById(R.id.tv_record_time)).getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	@Test
	public void recordedVideoIsUploadedAndThePageLearnsItsPlaceInTheReviewQueue() throws Exception {
		// Six seconds is past the 5-second shortest time, so the stop below is accepted.
		record(6);
		// An accepted stop sets mCancelFlag to 1; a refused early stop sets 2, and a delete
		// returns it to 0.
		click(R.id.btn_video_cancel);
		assertEquals("1", screen.mCancelFlag);
		click(R.id.btn_play);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.videoView).getVisibility());
		// Upload closes the screen. The page receives videoState with '1' and the queue place,
		// which is 0 here and 2 in the camel-case test.
		click(R.id.btn_upload);
		assertTrue(Page.until(screen::isFinishing));
		assertEquals("[videoState('1','0')]", page.received().toString());
		// The server saved the upload under the user id, with the four bytes that record wrote.
		assertEquals(4, new File(page.dir, "videos/u1.mp4").length());
		// Leaving takes the screen through the end of its life, so the static instance can be
		// checked afterwards.
		page.leave(screen);
		assertNull(OfflineVideoActivity.getInstance()); // the closed screen is let go
	}

	/** A back-end that answers every request the same and keeps what it was sent. */
	private HttpServer answering(String answer, StringBuilder sent) throws Exception {
		// Port 0 lets the system choose a free port; the real port is read back below to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Keeps the whole request body as UTF-8 text so a test can search it, for example for
			// the customer's name.
			sent.append(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] body = answer.getBytes("UTF-8");
			// Sends a fixed length equal to the byte count, not the character count, so a
			// multibyte answer arrives whole.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Sends this process's video uploads to this server instead of to the page's server.
		ConfigStore.setConfigValue("system", "VIDEO_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/json?");
		return server;
	}

	@Test
	public void answersWithCamelCaseKeysAreReadToo() throws Exception {
		StringBuilder sent = new StringBuilder();
		// The error fields use camelCase here, unlike the snake_case of
		// queueAnswerWithoutResultsIsTold, while results keeps upload_flag and queue_index;
		// queue_index 2 becomes videoState's second argument.
		HttpServer camel = answering("{\"errorNo\":\"0\",\"errorInfo\":\"ok\",\"results\":[{\"upload_flag\":\"1\",\"queue_index\":\"2\"}]}", sent);
		try {
			record(5);
			click(R.id.btn_video_cancel);
			click(R.id.btn_upload);
			assertTrue(Page.until(screen::isFinishing));
			assertEquals("[videoState('1','2')]", page.received().toString());
			assertTrue(sent.toString().contains("张三")); // the customer's name as the page gave it
		} finally {
			// stop(0) closes at once, without waiting for open exchanges.
			camel.stop(0);
		}
	}

	@Test
	public void queueAnswerWithoutResultsIsTold() throws Exception {
		// A success code with no results array: the screen must show its interface-error toast,
		// stay open and tell the page nothing.
		HttpServer server = answering("{\"error_no\":\"0\",\"error_info\":\"ok\"}", new StringBuilder());
		try {
			record(5);
			click(R.id.btn_video_cancel);
			click(R.id.btn_upload);
			// The answer arrives asynchronously, so the toast is polled for with Page.until.
			assertTrue(Page.until(() -> "接口异常".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(screen.isFinishing());
			assertTrue(page.received().isEmpty());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void stopBeforeTheShortestTimeIsRefusedAndTheLongestStopsByItself() throws Exception {
		// Two seconds is below the 5-second shortest time.
		record(2);
		click(R.id.btn_video_cancel);
		assertEquals("视频录制不能少于5秒", ShadowToast.getTextOfLatestToast());
		// Flag 2 marks the refused stop; the clock keeps running.
		assertEquals("2", screen.mCancelFlag);
		// The same clock continues to the 30-second longest time, where the screen stops by itself
		// and sets flag 1, just as an accepted manual stop does.
		idle(30);
		assertEquals("1", screen.mCancelFlag);
		assertEquals("00:30", ((TextView) screen.findViewById(R.id.tv_record_time)).getText().toString());
	}

	@Test
	public void deleteNeedsARecordingAndRemovesIt() throws Exception {
		// Delete before any recording only shows a toast.
		click(R.id.btn_delete);
		assertEquals("亲，您还没有录制视频，请视频录制完成在进行删除操作", ShadowToast.getTextOfLatestToast());
		record(5);
		click(R.id.btn_video_cancel);
		// The delete is tried only after 1.6 seconds of wall-clock time since the stop.
		Thread.sleep(1600);
		click(R.id.btn_delete);
		// Delete removes u1's file and sets the flag back to 0, the state before any recording.
		assertFalse(video.exists());
		assertEquals("0", screen.mCancelFlag);
	}

	@Test
	public void failedUploadKeepsTheScreen() throws Exception {
		record(5);
		click(R.id.btn_video_cancel);
		// With the recording gone the upload fails; any toast is enough, and the screen must stay
		// open with nothing sent to the page.
		video.delete();
		click(R.id.btn_upload);
		assertTrue(Page.until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertFalse(screen.isFinishing());
		assertTrue(page.received().isEmpty());
	}

	@Test
	public void emptyUserIsRefused() throws Exception {
		// The same call with user_id emptied; the plugin answers page.callback with an error
		// naming parameter 0 and user_id.
		page.call(new VideoWitnessOffLinePlugin(), ARGS.replace("u1", ""), OfflineVideoActivity.class);
		assertEquals("error: 参数[0]:user_id不能为空", page.callback.getAnswer());
	}
}
