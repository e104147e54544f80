package com.mirerio;

import android.content.Context;

import com.am.fras.FaceEngine;
import com.mirerio.antifake.FaceEngineHelper;

/**
 * Behind the library's expiry check: answers of the native engine chosen by the test,
 * handed in as the app hands in its engines.
 */
public class TestFaceEngine extends FaceEngine {
	/**
	 * These are set by the test thread and read by the handlers' threads.
	 */
	public volatile int faces = 1;
	public volatile float quality = 0.5f;
	public volatile float mouth = 0.1f;
	public volatile int eye = 1;
	/**
	 * Tests move these edges, e.g. right = 600, to put the face outside the frame.
	 */
	public volatile float left = 100, top = 100, right = 300, bottom = 400;
	/** The last frame the handlers gave to detectFace. */
	public volatile byte[] frame;

	public TestFaceEngine(Context context) {
		// 640×480 is the preview size the tests' NV21 frames are sized for.
		super(context.getAssets(), 640, 480);
	}

	/** Both engines the handlers use (face and body) become this one. */
	public TestFaceEngine install() {
		// Cleared first so an engine installed by an earlier test is not used. It is then added
		// once for each handler.
		FaceEngineHelper.getInstance().clearEngineList();
		FaceEngineHelper.getInstance().addEngine(this);
		FaceEngineHelper.getInstance().addEngine(this);
		return this;
	}

	@Override
	public int detectFace(byte[] data, int width, int height, DetectionResult results) {
		frame = data;
		results.left = left;
		results.top = top;
		results.right = right;
		results.bottom = bottom;
		return faces;
	}

	@Override
	public float detectQuality(byte[] data, int width, int height, float l1, float t1, float r1, float b1) {
		return quality;
	}

	@Override
	public float checkMouthCloseByRect(byte[] data, int width, int height, DetectionResult rect) {
		return mouth;
	}

	@Override
	public int checkEyeAction(byte[] data, int width, int height) {
		return eye;
	}
}
