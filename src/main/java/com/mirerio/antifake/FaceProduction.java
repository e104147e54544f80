package com.mirerio.antifake;

import android.content.Context;
import android.hardware.Camera;

public interface FaceProduction {
	
	public void initFaceEngine(Context context, int width, int height,int frame,float qualityDetectThreshold,float mouthOpenThreshold,float mouthCloseThreshold,
			float eyeOpenThreshold,float eyeCloseThreshold,float blurThreshold,float threshold);
	public void registListener(OnFaceEngineListener l);
	public void unRegistListener(OnFaceEngineListener l);
	public void start();
	public void stop();
	public void destroy();
	public void handle(byte[] data, Camera camera, boolean isDetectFaceOnlyInCenter);
	
}
