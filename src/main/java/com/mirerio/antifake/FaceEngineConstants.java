/*
 * Status and order codes passed to the engine listeners; ORDER_OPEN_MOUTH and ORDER_BLINK are the
 * published liveness orders.
 */
package com.mirerio.antifake;

/**
 * 人脸识别引擎处理系统状态码
 * 
 */

public class FaceEngineConstants {
	/** System state code */
	public static final int INIT_FACEENGINE_FAIL = 1;
	public static final int ILLEGAL_IMAGE_SIZE = 2;
	public static final int ORDER_OPEN_MOUTH = 3;
	public static final int ORDER_BLINK = 4;
	public static final int DATA_ERROR = 5;
	public static final int LOW_QUALITY = 14;
	public static final int FACE_OUT_OF_BOUND = 15;
}
