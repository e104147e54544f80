/*
 * Sets the contract for a face-check pipeline: it is set up with detection thresholds and a
 * bounding box, gets listeners, runs through start, stop and destroy, and is fed camera preview
 * frames through handle.
 */
package com.mirerio.antifake;

import android.content.Context;
import android.hardware.Camera;

public interface FaceProduction {
	
	public void initFaceEngine(Context context, int livingController, int detectController, int totalTime, float mouthOpenThreshold, float mouthCloseThreshold,
			float qualityDetectThreshold, float left, float top, float right, float bottom);
	public void registListener(OnFaceEngineListener l);
	public void unRegistListener(OnFaceEngineListener l);
	public void start();
	public void stop();
	public void destroy();
	public void handle(byte[] data, Camera camera, boolean isStartAnti);
	
}
