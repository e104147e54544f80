/*
 * Keeps one shared handler that stores the application context and preview size in static fields,
 * builds FaceEngine objects from them and converts camera preview frames. getInstance must run
 * before getFreeEngine or rotateYUV, because both read the static context and size it sets. Each
 * getInstance call overwrites those values, even when the instance already exists.
 */
package com.am.fras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

public class FaceEngineHandler {
    private static int width;
    private static int height;
    private FaceEngine fe;
    private static FaceEngineHandler instance;
    private static Context cx;

    private FaceEngineHandler()
    {
    }

    public static FaceEngineHandler getInstance(Context ctx, int previewWidth, int previewHeight)
    {
        // Overwritten on every call, so the latest caller's context and size apply to all later
        // engines and rotations.
        cx = ctx;
        width = previewWidth;
        height = previewHeight;
        if(instance == null)
        {
            instance = new FaceEngineHandler();
        }
        return instance;
    }
    
    public FaceEngine getFreeEngine()
    {
        // Builds a new engine on every call, reloading all three models, and replaces the engine
        // held before.
        fe = new FaceEngine(cx.getAssets(), width, height);
        return fe;
    }
    public Bitmap convertYUV420_NV21toARGB8888(byte [] data, Camera camera) {
	    if (data==null) throw new NullPointerException();
	    Camera.Parameters params = camera.getParameters();
	    Camera.Size size = params.getPreviewSize();
	    
	    // These locals shadow the static size and come from the camera's preview size, not from
	    // getInstance.
	    int width = size.width;
	    int height = size.height ;
	    YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Clamps the JPEG crop taken from the top-left corner: a 1280x720 preview is
            // compressed as a 640x480 region.
            if(width > 640)
                width = 640;
            if(height > 480)
                height = 480;
	    image.compressToJpeg(new Rect(0, 0, width, height), 100, baos);// JPEG quality [0-100], 100 is the highest
	    byte[] rawImage = baos.toByteArray();  
	    Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
	    Bitmap rotaBitmap = getRotateBitmap(bitmap,270.0f); 
		
	    // The copy is mutable ARGB_8888, which is why the rotated bitmap can be recycled right
	    // after.
	    Bitmap bmpout = rotaBitmap.copy( Bitmap.Config.ARGB_8888, true);
	    rotaBitmap.recycle();

	    return bmpout;
    }

    
    public Bitmap getRotateBitmap(Bitmap b, float rotateDegree){ 
	    if( b == null)
	    {
	    	throw new NullPointerException();
	    }
        Matrix matrix = new Matrix();    
        matrix.postRotate(rotateDegree);    
        // Applying the rotation matrix while copying yields a new bitmap; for 90 or 270 degrees
        // its width and height are swapped.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
    }
    
    // Rotates the luminance plane of a preview frame (preview width x height) by 90 degrees.
    public byte[] rotateYUV(byte[] data)
    {
        int n = 0;
        // Reads only the first width * height bytes, column by column from the right edge: with
        // width 4 and height 2 the output starts data[3], data[7], data[2], data[6], so the result
        // is height wide and width tall.
        int wh = width * height;
        byte[] rotateYuv = new byte[wh];
        for (int j = width - 1; j >= 0; j--)
            for (int i = 0; i < height; i++)
                rotateYuv[n++] = data[j + width*i];

        return rotateYuv;
    }
}
