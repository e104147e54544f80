/*
 * Checks two framework services. The first is ConfigStore values read by section and key. The
 * second is BasicActivity.startTask, which runs a task on a background thread and delivers what it
 * sends through MessageAction back on the UI thread, with the activity as the context.
 */
package com.jalvirex.adf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.tools.ConfigStore;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start's settings and the task/UI hand-over that every request rests on. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	@Test
	public void startLoadsTheSettingsAndMissingKeysAreNull() {
		assertEquals("UTF-8", ConfigStore.getConfigValue("system", "CHARSET"));
		assertEquals("500", ConfigStore.getConfigValue("business", "IMG_SIZE"));
		// A key is found only in its own section, and an unknown section also gives null.
		assertNull(ConfigStore.getConfigValue("system", "IMG_SIZE"));
		assertNull(ConfigStore.getConfigValue("nothing", "CHARSET"));
	}

	@Test
	public void taskRunsOffTheUiThreadAndItsResultComesBackOnIt() throws Exception {
		final BasicActivity activity = Robolectric.buildActivity(BasicActivity.class).setup().get();
		// Under Robolectric the test runs on the main looper's thread, so this thread stands for
		// the UI thread.
		final Thread ui = Thread.currentThread();
		final Thread[] seen = new Thread[2];
		final Object[] got = new Object[3];
		// The task releases this latch once it has sent its message, so the test knows the post is
		// queued.
		final CountDownLatch sent = new CountDownLatch(1);
		activity.startTask(new CallBack.SchedulerCallBack() {
			public void handler(MessageAction messageAction) {
				seen[0] = Thread.currentThread();
				Bundle data = new Bundle();
				data.putString("count", "2");
				messageAction.transferAction(7, data, new CallBack.MessageCallBack() {
					public void handler(Context context, int action, Bundle bundle) {
						seen[1] = Thread.currentThread();
						got[0] = context;
						got[1] = action;
						got[2] = bundle.getString("count");
					}
				});
				sent.countDown();
			}
		});
		sent.await(5, TimeUnit.SECONDS);
		// Runs the queued MessageCallBack on the main looper before the threads and values are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(ui, seen[0]);
		assertSame(ui, seen[1]);
		assertSame(activity, got[0]);
		assertEquals(7, got[1]);
		assertEquals("2", got[2]);
	}
}
