/*
 * Checks the rules the liveness handlers rely on: OrderHelper's mouth, blink, quality and
 * stability decisions, frame rotation, the thread pool, the timers the face productions leave
 * behind, and what each production reports. The test class is itself the OnFaceEngineListener and
 * appends each callback as a short string to events, so tests assert on the order and number of
 * those strings. setUp resets the shared OrderHelper and sets thresholds of 0.4 for an open mouth,
 * 0.2 for a closed one and 0.015 for quality. It also installs a TestFaceEngine whose answers a
 * test changes before run feeds frames to a production.
 */
package com.mirerio.antifake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.jalvirex.mobile.account.Page;
import com.mirerio.ShadowNv21Image;
import com.mirerio.TestFaceEngine;
import com.mirerio.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules the liveness handlers rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNv21Image.class)
public class HandlerRulesTest implements OnFaceEngineListener {
	/**
	 * A singleton shared with the handlers, so setUp clears it before every test.
	 */
	private final OrderHelper rules = OrderHelper.getInstance();
	private final List<String> events = new ArrayList<String>();
	private TestFaceEngine engine;
	/**
	 * Passed to each production by run; complexProductionTakesItsQualityThreshold raises it to 0.9
	 * first.
	 */
	private float qualityThreshold = 0.015f;
	/**
	 * All zeros unless a test writes a byte; 640*480*3/2 is one NV21 frame.
	 */
	private final byte[] frame = new byte[640 * 480 * 3 / 2];

	@Before
	public void setUp() {
		rules.clearOrderHelper();
		rules.setLivingController(2);
		rules.setMouthOpenThreshold(0.4f);
		rules.setMouthCloseThreshold(0.2f);
		rules.setQualityDetectThreshold(0.015f);
		engine = new TestFaceEngine(RuntimeEnvironment.getApplication()).install();
	}

	@Test
	public void mouthOpensOnlyWhenRisingPastTheThreshold() {
		assertFalse(rules.isOpen(0.5f)); // one value is not enough
		assertFalse(rules.isOpen(0.3f)); // falling
		// No order has been passed yet, so calOrderPass gives 0 and nothing is recorded.
		assertEquals(0, rules.calOrderPass());
		assertFalse(rules.checkPassRecord());
		assertTrue(rules.isOpen(0.45f)); // rising again from 0.3 past 0.4
		assertEquals(2, rules.calOrderPass()); // the mouth order is passed and recorded
		assertTrue(rules.checkPassRecord());
		rules.clearOrderHelper();
		assertFalse(rules.isOpen(0.1f));
		assertFalse(rules.isOpen(0.3f)); // rising but below 0.4
		// isClose holds below 0.2 and fails at exactly 0.2, while isHighQuality already holds at
		// exactly 0.015.
		assertTrue(rules.isClose(0.1f));
		assertFalse(rules.isClose(0.2f));
		assertTrue(rules.isHighQuality(0.015f));
		assertFalse(rules.isHighQuality(0.01f));
	}

	@Test
	public void blinkIsTwoToFiveClosedFramesThenOpen() {
		// 1 means open and 0 closed: a single closed frame between open ones is not a blink.
		for (float eye : new float[] {1, 0, 1, 1}) {
			rules.addEyeAction(eye);
		}
		assertFalse(rules.isBlink());
		assertFalse(rules.checkPassRecord());
		rules.clearBlink();
		// Three closed frames between open ones make a blink, which is recorded as a pass.
		for (float eye : new float[] {1, 0, 0, 0, 1}) {
			rules.addEyeAction(eye);
		}
		assertTrue(rules.isBlink());
		assertTrue(rules.checkPassRecord());
	}

	private void record(float... positions) {
		for (float x : positions) {
			HashMap<Float, Float> position = new HashMap<Float, Float>();
			// Each position is a one-entry map with the same number as key and value, for example
			// 300 to 300.
			position.put(x, x);
			rules.addDetectResult(position);
		}
	}

	@Test
	public void stabilityCountsTheRecordedPositionsOnce() {
		record(100, 200, 300, 400, 405); // one still pair among five positions
		// Only 400 to 405 is a small step; every other step is 100.
		for (int i = 0; i < 3; i++) {
			assertFalse(rules.isStabilized()); // asking again does not count the pair again
		}
		rules.clearOrderHelper();
		record(100, 200, 300, 305, 310); // two still pairs
		// Here 300 to 305 and 305 to 310 are the two small steps.
		assertTrue(rules.isStabilized());
	}

	@Test
	public void framesAreTurnedColumnByColumnFromTheRight() {
		byte[] frame = {0, 1, 2, 3, 4, 5}; // 3 wide, 2 high
		// The result reads the rightmost column top to bottom (2, 5), then the middle (1, 4), then
		// the left (0, 3), so 3 wide by 2 high becomes 2 wide by 3 high.
		byte[] turned = FaceEngineHandler.getInstance(RuntimeEnvironment.getApplication(), 3, 2).rotateYUV(frame);
		assertEquals("[2, 5, 1, 4, 0, 3]", Arrays.toString(turned));
		// The engine library's own handler turns frames the same way.
		turned = com.am.fras.FaceEngineHandler.getInstance(RuntimeEnvironment.getApplication(), 3, 2).rotateYUV(frame);
		assertEquals("[2, 5, 1, 4, 0, 3]", Arrays.toString(turned));
	}

	@Test
	public void anEngineWithoutItsLibraryIsCollectedQuietly() throws Throwable {
		// Calls finalize directly on an engine whose native part was never loaded; the test passes
		// if no exception comes out.
		new TestFaceEngine(RuntimeEnvironment.getApplication()) {
			void collect() throws Throwable {
				finalize();
			}
		}.collect();
	}

	@Test
	public void poolIsFullWhileFourTasksRun() throws Exception {
		ThreadPool.getInstance().stop(); // a new pool starts a new thread for each of the four tasks
		ThreadPool pool = ThreadPool.getInstance();
		CountDownLatch running = new CountDownLatch(4);
		CountDownLatch release = new CountDownLatch(1);
		// Collects the name of any thread that does not end with its task's toString.
		List<String> misnamed = Collections.synchronizedList(new ArrayList<String>());
		for (int i = 0; i < 4; i++) {
			pool.start(new Runnable() {
				@Override
				public void run() {
					// The unqualified toString resolves to the anonymous Runnable, not to the test
					// class.
					if (!Thread.currentThread().getName().endsWith(toString())) {
						misnamed.add(Thread.currentThread().getName());
					}
					running.countDown();
					try {
						// Keeps all four tasks busy until the pool has been checked as full.
						release.await();
					} catch (InterruptedException e) {
					}
				}
			});
		}
		// All four tasks must be running within five seconds, which needs four threads at the same
		// time.
		assertTrue(running.await(5, TimeUnit.SECONDS));
		assertTrue(pool.checkFull());
		release.countDown();
		assertEquals("[]", misnamed.toString()); // each thread is named after its task
	}

	/**
	 * Counts live threads whose names start with Timer-, the default name java.util.Timer gives
	 * its thread.
	 */
	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
	}

	@Test
	public void productionsStartedAgainAndStoppedLeaveNoTimer() throws Exception {
		for (int type : new int[] {FaceProductionIndustory.FACE_ANTIFAKE, FaceProductionIndustory.FACE_COMPLEX_ANTIFAKE,
				FaceProductionIndustory.FACE_WITHOUT_ANTIFAKE}) {
			// The timer thread count before this production, used as the limit after it stops.
			long before = timerThreads();
			FaceProduction production = FaceProductionIndustory.createFaceProduction(type);
			production.initFaceEngine(RuntimeEnvironment.getApplication(), 2, 2, 1, 0.4f, 0.2f, qualityThreshold, 0, 0, 480, 640);
			// Starting twice checks that a restart does not leave the first start's timer running.
			for (int i = 0; i < 2; i++) {
				production.start();
				shadowOf(Looper.getMainLooper()).idle();
			}
			production.stop();
			// After stop, the number of timer threads must fall back to no more than before.
			assertTrue(Page.until(() -> timerThreads() <= before));
		}
	}

	/** The mouth production, one second long, fed frames until it decides. */
	private void run(int type) throws Exception {
		FaceProduction production = FaceProductionIndustory.createFaceProduction(type);
		production.initFaceEngine(RuntimeEnvironment.getApplication(), 2, 2, 1, 0.4f, 0.2f, qualityThreshold, 0, 0, 480, 640);
		// This test is the listener, so every callback lands in events.
		production.registListener(this);
		production.start();
		Camera camera = Camera.open();
		// Up to 100 frames, stopping at the first fake verdict of either kind.
		for (int i = 0; i < 100 && !events.contains("fake " + true) && !events.contains("fake " + false); i++) {
			// The third argument is whether an order has been published yet, read from events.
			production.handle(frame, camera, events.contains("order"));
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void faceOutOfTheFrameIsNotLive() throws Exception {
		// right at 600 puts the face box past the frame's edge, so the production reports quality
		// -2.0 and an out-of-bound error.
		engine.right = 600;
		run(FaceProductionIndustory.FACE_ANTIFAKE);
		assertTrue(events.contains("lowQuality -2.0"));
		assertEquals(1, Collections.frequency(events, "error " + FaceEngineConstants.FACE_OUT_OF_BOUND)); // once per timeout
		assertEquals("fake true", events.get(events.size() - 1));
	}

	@Test
	public void severalFacesAreNotLive() throws Exception {
		// Two faces in every frame give the multi-face error, no order, and a fake verdict.
		engine.faces = 2;
		run(FaceProductionIndustory.FACE_ANTIFAKE);
		assertTrue(events.contains("error " + AntifakeHandler.FACE_DETECT_MULTI));
		assertTrue(events.contains("noOrder"));
		assertEquals("fake true", events.get(events.size() - 1));
	}

	@Test
	public void lowQualityIsToldAndNotLive() throws Exception {
		// 0.001 is below the 0.015 threshold.
		engine.quality = 0.001f;
		run(FaceProductionIndustory.FACE_ANTIFAKE);
		assertTrue(events.contains("lowQuality 0.001"));
		assertTrue(events.contains("error " + FaceEngineConstants.LOW_QUALITY));
		assertEquals("fake true", events.get(events.size() - 1));
	}

	@Test
	public void complexProductionTakesItsQualityThreshold() throws Exception {
		// The engine's quality stays at 0.5, which passes 0.015 but not 0.9, so the complex
		// production reports low quality once.
		qualityThreshold = 0.9f;
		run(FaceProductionIndustory.FACE_COMPLEX_ANTIFAKE);
		assertTrue(events.contains("lowQuality 0.5"));
		assertEquals(1, Collections.frequency(events, "error " + FaceEngineConstants.LOW_QUALITY));
		assertEquals("fake true", events.get(events.size() - 1));
	}

	@Test
	public void withoutOrdersAGoodFaceIsVerified() throws Exception {
		frame[639] = 9; // the preview's top right corner is the upright frame's first pixel
		run(FaceProductionIndustory.FACE_WITHOUT_ANTIFAKE);
		assertEquals("[verify, fake false]", events.toString());
		// engine.frame is the last frame detectFace got, the turned one, whose byte 0 is the 9
		// from preview index 639, the end of the first 640-byte row.
		assertEquals(9, engine.frame[0]);
	}

	@Test
	public void withoutOrdersGoodFramesMustFollowEachOther() throws Exception {
		// frames++ % 2 gives 0, 1, 0, 1, so the face count is multiplied by zero on every even
		// frame.
		engine = new TestFaceEngine(RuntimeEnvironment.getApplication()) {
			private int frames;

			@Override
			public int detectFace(byte[] data, int width, int height, DetectionResult results) {
				return super.detectFace(data, width, height, results) * (frames++ % 2); // every other frame has no face
			}
		}.install();
		run(FaceProductionIndustory.FACE_WITHOUT_ANTIFAKE);
		// No two good frames come one after another, so verify never fires and the run ends with a
		// fake verdict.
		assertFalse(events.contains("verify"));
		assertEquals("fake true", events.get(events.size() - 1));
	}

	@Override
	public void onOrderPublish(int event) {
		events.add("order");
	}

	@Override
	public void onNoOrderPublished(int code) {
		events.add("noOrder");
	}

	@Override
	public void onFaceVerify(Bitmap fakeBitmap) {
		events.add("verify");
	}

	@Override
	public void isFakeBody(boolean isFake) {
		events.add("fake " + isFake);
	}

	@Override
	public void onTerminate(int code) {
		events.add("terminate " + code);
	}

	@Override
	public void onErrorImage(Bitmap fakeBitmap, int code) {
		// The code is kept in the string so tests can look for a given error constant.
		events.add("error " + code);
	}

	@Override
	public void onLowQuality(Bitmap bitmap, float quality) {
		// Only the first callback for each distinct quality value is recorded, so many low-quality
		// frames add one entry.
		if (!events.contains("lowQuality " + quality)) {
			events.add("lowQuality " + quality);
		}
	}
}
