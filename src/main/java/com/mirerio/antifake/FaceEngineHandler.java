/*
 * Keeps one shared handler that stores the app context and frame size given to the latest
 * getInstance call, and builds face engines from the app's assets at that size. It also turns
 * camera preview frames into bitmaps: NV21 bytes are JPEG-encoded, decoded, rotated by 270 degrees
 * and copied to a mutable ARGB_8888 bitmap. rotateYUV turns the stored-size luma plane a quarter
 * turn.
 */
package com.mirerio.antifake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.am.fras.FaceEngine;

import java.io.ByteArrayOutputStream;

public class FaceEngineHandler {
	private static Context appContext = null;
	private static FaceEngineHandler instance = null;
	private static int width;
	private static int height;
	private FaceEngine faceEngine;
	
	
	private FaceEngineHandler() {}
	
	/**
	 * The context and size are overwritten on every call, even when the instance already exists,
	 * so later engines use the latest size.
	 */
	public static FaceEngineHandler getInstance(Context context ,int w , int h) {
		appContext = context;
		width  = w;
		height = h;
		if (instance == null) {
			instance = new FaceEngineHandler();
		}
		return instance;
	}
	
	/**
	 * Each call creates a new engine, and the field keeps only the latest one.
	 */
	public FaceEngine getFreeEngine() {
		faceEngine = new FaceEngine(appContext.getAssets(), width, height);
		return faceEngine;
	}
	
	/**
	 * Convert data NV21 into ARGB8888
	 * @param data
	 * @param camera
	 * @return Bitmap(ARGB8888)
	 * */
	public Bitmap convertYUV420_NV21toARGB8888(byte [] data,Camera camera) {
		Camera.Parameters parameters = null;
        Camera.Size size = null;
        Bitmap faceBitmap = null;
        if(data == null){
        	throw new NullPointerException();
        }
        parameters = camera.getParameters();
        size = parameters.getPreviewSize();
        // These locals hide the static fields, so the bitmap size comes from the camera's preview
        // size.
        int width = size.width;
        int height = size.height;
        
        YuvImage yuvimage = new YuvImage(
                data,
                ImageFormat.NV21,
                width,
                height,
                null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // crop to at most 640x480
        if(width > 640) {
        	// The crop keeps the top-left corner: a 1280x720 frame is cut to the region from (0,0)
        	// to (640,480).
        	width = 640;
		}
        if(height > 480) {
        	height = 480;
		}
        yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);// JPG图片的质量[0-100],100最高
        byte[] jdata = baos.toByteArray();
        Bitmap b =  BitmapFactory.decodeByteArray(jdata, 0,
                jdata.length);
        
        // After the 270-degree turn, width and height swap, so a 640x480 crop becomes a 480x640
        // bitmap.
        Bitmap rotaBitmap = getRotateBitmap(b,270.0f);
        faceBitmap = rotaBitmap.copy(Bitmap.Config.ARGB_8888, true);
        rotaBitmap.recycle();
        return faceBitmap;
	}
	
	/**
	 * get rotate bitmap
	 * @param b
	 * @param rotateDegree
	 * @return Bitmap
	 * 
	 * */
	public Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
		if(b == null){
        	throw new NullPointerException();
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        // The matrix turns the image about its origin, and createBitmap shifts the result so all
        // of it fits.
        return Bitmap.createBitmap(b, 0, 0,
				b.getWidth(), b.getHeight(), matrix, false);
	}
	
	/**
	 * 
	 * rotate yuv from 0 to 270
	 * 
	 * */
	public byte[] rotateYUV(byte [] data) {
		int n = 0;
		int j = 0;
		int i = 0;
		// The output holds width*height bytes, so only the Y plane is copied and the chroma bytes
		// that follow it are not used.
		int wh = width * height;
		byte[] rotateYuv = new byte[wh];
        // Source columns are read from right to left, each from top to bottom, so output row 0 is
        // the rightmost source column; the result is height wide and width tall.
        for (j = width - 1; j >= 0; j--) {
            for (i = 0; i < height; i++) {
                rotateYuv[n++] = data[width*i + j];
            }
        }
        return rotateYuv;
	}
	
}
