/*
 * Drives the online video-witness queue screens under Robolectric. Each test creates its own Page
 * and opens one screen per user through the plugin call, then clicks the apply button and checks
 * applyFlag, the screen's texts and the videoResult calls the page received. Some tests change
 * page.server.seats while they run. Every opened screen is kept so that tearDown can cancel its
 * timer and wake its waiting thread. tearDown then waits until no thread runs code from the
 * requests package, drains the main looper and stops the server.
 */
package com.jalvirex.mobile.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.jalvirex.mobile.account.Page;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.phonegap.plugins.VideoWitnessPlugin;
import com.jalvirex.mobile.video.actions.ApplyVideoAction;
import com.jalvirex.mobile.video.requests.CheckApplyAcceptedRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online video witness queue from the page's call. */
@RunWith(RobolectricTestRunner.class)
public class VideoQueueTest {
	private Page page;
	/**
	 * Every screen opened in the current test, so tearDown can stop each one.
	 */
	private final List<ApplyVideoActivity> screens = new ArrayList<ApplyVideoActivity>();

	/** Polling ends, and the requests still on their way answer these screens, not the next test's. */
	@After
	public void tearDown() throws Exception {
		for (ApplyVideoActivity screen : screens) {
			// timerCancel ends the repeated checks and notifyThread wakes the thread waiting on
			// this screen, so that thread can finish.
			screen.timerCancel();
			screen.notifyThread();
		}
		// A thread whose stack holds a class from this package is still serving one of this test's
		// screens; waiting until none remain keeps late answers from reaching the next test.
		String requests = CheckApplyAcceptedRequest.class.getPackage().getName();
		Page.until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(requests)));
		// Runs whatever those last answers posted to the main looper while this test's screens are
		// still their targets.
		shadowOf(Looper.getMainLooper()).idle();
		page.server.stop();
	}

	private ApplyVideoActivity open(String user) throws Exception {
		// The session is s- followed by the user, so each screen carries its own session.
		ApplyVideoActivity screen = page.call(new VideoWitnessPlugin(),
				"[{user_id:'" + user + "',user_name:'张三',org_id:'1',jsessionid:'s-" + user + "',user_type:'1'}]", ApplyVideoActivity.class);
		screens.add(screen);
		return screen;
	}

	private static String text(ApplyVideoActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void queuedCustomersAreTakenByTheSeatInTurn() throws Exception {
		page = new Page(1);
		ApplyVideoActivity first = open("u1");
		// The first customer applies and is accepted: the page gets videoResult('0') and the alert
		// shows the acceptance text.
		first.getmApplyVideo().performClick();
		assertTrue(Page.until(() -> page.received().contains("videoResult('0')")));
		assertEquals("坐席已受理，请开始视频见证", text(first, R.id.tv_alert));

		ApplyVideoActivity second = open("u2");
		// A second customer queues with nobody ahead, and the apply button turns into the
		// cancel-queue button.
		second.getmApplyVideo().performClick();
		assertTrue(Page.until(() -> text(second, R.id.tv_count).equals("您前面还有0人排队")));
		assertEquals("取消排队", ((Button) second.getmApplyVideo()).getText().toString());
		// For 3.5 real seconds the second customer must not be accepted, so the page still holds
		// only the first result.
		Thread.sleep(3500);
		assertEquals(1, page.received().size());

		// Once the first screen leaves, the seat takes the second customer, whose applyFlag
		// becomes 2.
		page.leave(first);
		assertTrue(Page.until(() -> page.received().size() > 1)); // both screens' receivers hear it
		assertEquals("videoResult('0')", page.received().get(1));
		assertEquals("2", second.applyFlag);
	}

	@Test
	public void cancelLeavesTheQueueAndTellsThePage() throws Exception {
		// With this page, applying shows the no-seat alert and leaves applyFlag at 0.
		page = new Page(0);
		ApplyVideoActivity screen = open("u1");
		screen.getmApplyVideo().performClick();
		assertTrue(Page.until(() -> text(screen, R.id.tv_alert).equals("当前没有坐席在线，请稍后再试")));
		assertEquals("0", screen.applyFlag);

		// A seat is freed and u0 takes it, so u1's next apply waits in the queue with applyFlag 1.
		page.server.seats = 1;
		ApplyVideoActivity other = open("u0");
		other.getmApplyVideo().performClick();
		assertTrue(Page.until(() -> page.received().contains("videoResult('0')")));
		screen.getmApplyVideo().performClick();
		assertTrue(Page.until(() -> "1".equals(screen.applyFlag)));
		// A second click while queued cancels: the page receives videoResult('-2'), and the flag
		// and button return to their starting state.
		screen.getmApplyVideo().performClick();
		assertTrue(Page.until(() -> page.received().contains("videoResult('-2')")));
		assertEquals("0", screen.applyFlag);
		assertEquals("申请视频见证", screen.getmApplyVideo().getText().toString());
	}

	@Test
	public void networkErrorResetsTheButton() throws Exception {
		page = new Page(0);
		ApplyVideoActivity screen = open("u1");
		page.server.seats = 1;
		// u0 holds the seat, so u1 stays queued with flag 1.
		open("u0").getmApplyVideo().performClick();
		screen.getmApplyVideo().performClick();
		assertTrue(Page.until(() -> "1".equals(screen.applyFlag)));
		// Calls the apply action's handler directly with code 2 and no data, the network-error
		// case; the screen resets its flag and button text.
		new ApplyVideoAction().update().handler(screen, 2, null);
		assertEquals("0", screen.applyFlag);
		assertEquals("申请视频见证", screen.getmApplyVideo().getText().toString());
	}

	@Test
	public void emptySessionIsRefused() throws Exception {
		page = new Page(1);
		page.call(new VideoWitnessPlugin(), "[{user_id:'u1',user_name:'张三',org_id:'1',jsessionid:'',user_type:'1'}]",
				ApplyVideoActivity.class);
		// jsessionid is parameter 3, its place in the argument object when counting from 0 at
		// user_id.
		assertEquals("error: 参数[3]:jsessionid不能为空", page.callback.getAnswer());
	}
}
