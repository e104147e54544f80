/*
 * Wraps a native face-analysis library behind Java methods for face detection, landmark location,
 * mouth and eye checks, a bounds test and a quality score. A static initializer loads the library
 * once and sets a shared flag, and the constructor then hands three model files from the app
 * assets to the native side. Every public query method first tests that flag and returns a
 * negative sentinel without touching native code when it is false. Bitmap overloads turn ARGB
 * pixels into one gray byte per pixel before the native call, while byte[] overloads pass
 * caller-supplied gray data straight through. Results come back as return values or through the
 * DetectionResult and LandMarkResult objects handed to the native calls.
 */
package com.am.fras;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("SdCardPath")
public class FaceEngine {
    /**
     * Static, so it is shared by every instance and set once by the static block; because each
     * wrapper checks it, a missing or expired library makes calls return a sentinel instead of
     * throwing UnsatisfiedLinkError.
     */
    private static boolean sInitialized = false;
    private long detector = 0;
    private long regressor = 0;
    private long lbpHandle = 0;

    /**
     * Instance fields rather than static constants, so they are read through an engine object; 512
     * * 11 evaluates to 5632.
     */
    public final int FEATURE_LENGTH = 512 * 11;
    public final int CODE_LENGTH = 16;
    /**
     * Sizes LandMarkResult.landmarks at two floats per landmark, giving an array of 32 floats.
     */
    public final int LANDMARK_COUNT = 16;

    /**
     * The result decides the flag in the static block: positive enables the engine, zero marks it
     * expired, and a negative value leaves it disabled without any log line.
     */
    private static native int nativeClassInit(String path);

    /**
     * Receives the full contents of the three model assets plus the frame size given to the
     * constructor.
     */
    private native int fras_initialize(byte[] mouthModel, byte[] detectModel, byte[] lbpModel, int width, int height);

    /**
     * Expects width * height gray bytes, one per pixel in row order.
     */
    private native int fras_detect(byte[] data, int width, int height, DetectionResult result);

    private native float fras_check_mouth_close(byte[] data, int width, int height);

    private native float fras_check_mouth_open(byte[] data, int width, int height);

    /**
     * The by-rect variants take the face box as left, top, right, bottom, matching the field order
     * passed by the wrappers below.
     */
    private native float fras_check_mouth_close_by_rect(byte[] data, int width, int height, float left, float top,
                                                        float right, float bottom);

    private native float fras_check_mouth_open_by_rect(byte[] data, int width, int height, float left, float top,
                                                       float right, float bottom);

    private native int fras_check_eyes_open(byte[] data, int width, int height);

    private native int fras_landmarks(byte[] data, int width, int height, LandMarkResult landmarks);

    private native int fras_landmarksByRect(byte[] data, int width, int height, float left, float top, float right,
                                            float bottom, LandMarkResult landmarks);

    private native void fras_destroy();

    private native void fras_getcode(byte[] code);

    private native float fras_detect_quality(byte[] data, int width, int height, float left, float top, float right, float bottom);

    /**
     * Unlike the other natives, both boxes here are given as top, left, width, height rather than
     * as four edges.
     */
    private native int fras_bound(float top1, float left1, float width1, float height1, float top2, float left2,
                                  float width2, float height2);

    static {
        // Only UnsatisfiedLinkError is caught, so a missing library still lets the class load with
        // the flag left false.
        try {
            System.loadLibrary("fras-jni");
            // Runs right after loading and before any instance exists, with a fixed app data
            // directory path.
            int initCode = nativeClassInit("/data/data/com.am.fras");
            if (initCode > 0) {
                sInitialized = true;
            }

            if (initCode == 0) {
                sInitialized = false;
                Log.d("fras-jni", "face recognition library is expired!");
            }
        } catch (UnsatisfiedLinkError e) {
            Log.d("fras-jni", "face recognition library not found!");
        }
    }

    /**
     * Native resources are released only when the garbage collector finalizes the engine, so their
     * lifetime follows collection timing, not the last reference.
     */
    @Override
    protected void finalize() throws Throwable {
        if (sInitialized) { // nothing was initialized when the library is missing or expired
            fras_destroy();
        }
    }

    /**
     * When the flag is false the constructor does nothing and the object is still returned; every
     * later call on it yields the not-initialized sentinel.
     */
    public FaceEngine(AssetManager assetManager, int width, int height) {
        if (sInitialized) {
            String mouthModelFilePath = "authen_mouth102.dat";
            String detectModelFilePath = "authen_detect100.bmd";
            String lbpModelFilePath = "authen_blink100.dat";
            InputStream isMouth = null;
            InputStream isDetect = null;
            InputStream isLBP = null;
            try {
                // ACCESS_BUFFER asks the asset manager for a stream suited to reading the whole
                // file at once.
                isMouth = assetManager.open(mouthModelFilePath, AssetManager.ACCESS_BUFFER);
                isDetect = assetManager.open(detectModelFilePath, AssetManager.ACCESS_BUFFER);
                isLBP = assetManager.open(lbpModelFilePath, AssetManager.ACCESS_BUFFER);

                // Each array is sized from available(), so the code relies on that figure being
                // the whole asset length.
                byte[] mouthModel = new byte[isMouth.available()];
                byte[] detectModel = new byte[isDetect.available()];
                byte[] lbpModel = new byte[isLBP.available()];

                // readFully loops until the array is full and throws EOFException, an IOException,
                // if the stream ends early, which the catch below handles.
                new DataInputStream(isMouth).readFully(mouthModel);
                new DataInputStream(isDetect).readFully(detectModel);
                new DataInputStream(isLBP).readFully(lbpModel);

                // Reached only after all three models are read in full; any IOException before
                // this skips native setup.
                fras_initialize(mouthModel, detectModel, lbpModel, width, height);

            } catch (IOException e) {
                // The failure is logged and the constructor returns normally, so callers get an
                // object either way.
                e.printStackTrace();
                Log.e("init", e.getMessage());
            } finally {
                // Runs on both paths; the null checks skip streams that were never opened because
                // an earlier open failed.
                try {
                    if (isMouth != null) {
                        isMouth.close();
                    }
                    if (isDetect != null) {
                        isDetect.close();
                    }
                    if (isLBP != null) {
                        isLBP.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A non-static inner class, so it can only be created through an engine, as engine.new
     * LandMarkResult(); the array length follows LANDMARK_COUNT.
     */
    public class LandMarkResult {
        public float[] landmarks = new float[LANDMARK_COUNT * 2];
        public float left;
        public float top;
        public float bottom;
        public float right;
    }

    /**
     * Also non-static and built as engine.new DetectionResult(); besides holding detector output,
     * it supplies the face box to the by-rect methods and faceOutOfBound.
     */
    public class DetectionResult {
        public float left;
        public float top;
        public float bottom;
        public float right;
    }

    /**
     * @param map     the image to be processed.
     * @param results each face's information.
     * @return the native detection result, or -1 if the engine is not initialized.
     */
    public int detectFace(Bitmap map, DetectionResult results) {
        int ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1;
        } else {
            int width = map.getWidth();
            int height = map.getHeight();
            // getPixels writes one packed ARGB int per pixel with row stride width, so pixel (x,
            // y) lands at index y * width + x.
            int[] data = new int[width * height];
            map.getPixels(data, 0, width, 0, 0, width, height);
            byte[] gray = new byte[width * height];
            for (int i = 0; i < width * height; ++i) {
                // The shift binds tighter than the mask, so this is (data[i] >> 16) & 0xff; alpha
                // in the top byte is dropped.
                int r = data[i] >> 16 & 0xff;
                int g = data[i] >> 8 & 0xff;
                int b = data[i] & 0xff;
                // The weights sum to 1024, so >> 10 divides by 1024: r=200, g=100, b=50 gives
                // 61200 + 60100 + 5850 = 127150, and 127150 >> 10 = 124. White stays 255, which
                // the byte cast stores as -1 with the same bits.
                gray[i] = (byte) ((306 * r + 601 * g + 117 * b) >> 10);
            }
            ret = fras_detect(gray, width, height, results);
        }

        return ret;
    }

    /**
     * @param data    each faces gray data.
     * @param width   width of the data
     * @param height  height of the data
     * @param results each face's information.
     * @return the native detection result, or -1 if the engine is not initialized.
     */
    public int detectFace(byte[] data, int width, int height, DetectionResult results) {

        int ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1;
        } else {
            // No conversion or size check here; data must already hold width * height gray bytes.
            ret = fras_detect(data, width, height, results);
        }

        return ret;
    }

    /**
     * @param top    bounding area's top.
     * @param left   bounding area's left.
     * @param bottom bounding area's bottom.
     * @param right  bounding area's right.
     * @param rect   the detected face.
     * @return the state of the result, or -1 if the engine is not initialized.
     */
    public int faceOutOfBound(float top, float left, float bottom, float right, DetectionResult rect) {
        int ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1;
        } else {
            // Turns edges into extents: top 0, left 0, bottom 480, right 640 gives height 480 and
            // width 640.
            float height = bottom - top;
            float width = right - left;
            float heightFace = rect.bottom - rect.top;
            float widthFace = rect.right - rect.left;
            // The face box is converted the same way, and both boxes go out in top, left, width,
            // height order.
            ret = fras_bound(top, left, width, height, rect.top, rect.left, widthFace, heightFace);
        }
        return ret;
    }

    /**
     * Same gray conversion as detectFace, with the landmark search limited to the given face box.
     */
    public int getLandMarksByRect(Bitmap map, DetectionResult face, LandMarkResult results) {
        int ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1;
        } else {
            int width = map.getWidth();
            int height = map.getHeight();
            int[] data = new int[width * height];
            byte[] gray = new byte[width * height];

            map.getPixels(data, 0, width, 0, 0, width, height);

            for (int i = 0; i < width * height; ++i) {
                int r = data[i] >> 16 & 0xff;
                int g = data[i] >> 8 & 0xff;
                int b = data[i] & 0xff;
                gray[i] = (byte) ((306 * r + 601 * g + 117 * b) >> 10);
            }

            // The box is passed as left, top, right, bottom from the DetectionResult fields.
            ret = fras_landmarksByRect(gray, width, height, face.left, face.top, face.right, face.bottom, results);
        }
        return ret;
    }

    public int getLandMarksByRect(byte[] gray, int width, int height, DetectionResult face, LandMarkResult results) {
        int ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1;
        } else {
            // Caller-supplied gray data goes straight to native code, skipping the conversion of
            // the Bitmap overload.
            ret = fras_landmarksByRect(gray, width, height, face.left, face.top, face.right, face.bottom, results);
        }
        return ret;
    }

    /**
     * Searches the whole image, with no face box supplied.
     */
    public int getLandMarks(Bitmap map, LandMarkResult results) {
        int ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1;
        } else {
            int width = map.getWidth();
            int height = map.getHeight();
            int[] data = new int[width * height];
            byte[] gray = new byte[width * height];

            map.getPixels(data, 0, width, 0, 0, width, height);

            for (int i = 0; i < width * height; ++i) {
                int r = data[i] >> 16 & 0xff;
                int g = data[i] >> 8 & 0xff;
                int b = data[i] & 0xff;
                gray[i] = (byte) ((306 * r + 601 * g + 117 * b) >> 10);
            }

            ret = fras_landmarks(gray, width, height, results);
        }

        return ret;
    }

    /**
     * Returns the native float score, or -1f when the engine is not initialized.
     */
    public float checkMouthOpen(Bitmap map) {
        float ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1f;
        } else {
            int width = map.getWidth();
            int height = map.getHeight();
            int[] data = new int[width * height];
            byte[] gray = new byte[width * height];

            map.getPixels(data, 0, width, 0, 0, width, height);

            for (int i = 0; i < width * height; ++i) {
                int r = data[i] >> 16 & 0xff;
                int g = data[i] >> 8 & 0xff;
                int b = data[i] & 0xff;
                gray[i] = (byte) ((306 * r + 601 * g + 117 * b) >> 10);
            }

            ret = fras_check_mouth_open(gray, width, height);
        }

        return ret;
    }

    /**
     * Same conversion as checkMouthOpen, calling the close check instead.
     */
    public float checkMouthClose(Bitmap map) {
        float ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1f;
        } else {
            int width = map.getWidth();
            int height = map.getHeight();
            int[] data = new int[width * height];
            byte[] gray = new byte[width * height];

            map.getPixels(data, 0, width, 0, 0, width, height);

            for (int i = 0; i < width * height; ++i) {
                int r = data[i] >> 16 & 0xff;
                int g = data[i] >> 8 & 0xff;
                int b = data[i] & 0xff;
                gray[i] = (byte) ((306 * r + 601 * g + 117 * b) >> 10);
            }

            ret = fras_check_mouth_close(gray, width, height);
        }

        return ret;
    }

    /**
     * Restricts the mouth-open check to the face box, passed as left, top, right, bottom.
     */
    public float checkMouthOpenByRect(Bitmap map, DetectionResult face) {
        float ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1f;
        } else {
            int width = map.getWidth();
            int height = map.getHeight();
            int[] data = new int[width * height];
            byte[] gray = new byte[width * height];

            map.getPixels(data, 0, width, 0, 0, width, height);

            for (int i = 0; i < width * height; ++i) {
                int r = data[i] >> 16 & 0xff;
                int g = data[i] >> 8 & 0xff;
                int b = data[i] & 0xff;
                gray[i] = (byte) ((306 * r + 601 * g + 117 * b) >> 10);
            }
            ret = fras_check_mouth_open_by_rect(gray, width, height, face.left, face.top, face.right, face.bottom);
        }

        return ret;
    }

    /**
     * Mirror of checkMouthOpenByRect using the close check.
     */
    public float checkMouthCloseByRect(Bitmap map, DetectionResult face) {
        float ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1f;
        } else {
            int width = map.getWidth();
            int height = map.getHeight();
            int[] data = new int[width * height];
            byte[] gray = new byte[width * height];

            map.getPixels(data, 0, width, 0, 0, width, height);

            for (int i = 0; i < width * height; ++i) {
                int r = data[i] >> 16 & 0xff;
                int g = data[i] >> 8 & 0xff;
                int b = data[i] & 0xff;
                gray[i] = (byte) ((306 * r + 601 * g + 117 * b) >> 10);
            }
            ret = fras_check_mouth_close_by_rect(gray, width, height, face.left, face.top, face.right, face.bottom);
        }

        return ret;
    }

    /**
     * The byte[] mouth checks skip conversion; data must be width * height gray bytes.
     */
    public float checkMouthOpen(byte[] data, int width, int height) {

        float ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1f;
        } else {
            ret = fras_check_mouth_open(data, width, height);
        }
        return ret;
    }

    public float checkMouthClose(byte[] data, int width, int height) {

        float ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1f;
        } else {
            ret = fras_check_mouth_close(data, width, height);
        }
        return ret;
    }

    /**
     * Reads the box from rect in left, top, right, bottom order, as the Bitmap overload does.
     */
    public float checkMouthOpenByRect(byte[] data, int width, int height, DetectionResult rect) {

        float ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1f;
        } else {
            ret = fras_check_mouth_open_by_rect(data, width, height, rect.left, rect.top, rect.right, rect.bottom);
        }
        return ret;
    }

    public float checkMouthCloseByRect(byte[] data, int width, int height, DetectionResult rect) {

        float ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1f;
        } else {
            ret = fras_check_mouth_close_by_rect(data, width, height, rect.left, rect.top, rect.right, rect.bottom);
        }
        return ret;
    }

    /**
     * @param map the image to be processed.
     * @return the native eye state, or -2 if the engine is not initialized.
     */
    public int checkEyeAction(Bitmap map) {
        int ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            // The not-initialized sentinel is -2 for this overload.
            ret = -2;
        } else {
            int width = map.getWidth();
            int height = map.getHeight();
            int[] data = new int[width * height];
            byte[] gray = new byte[width * height];

            map.getPixels(data, 0, width, 0, 0, width, height);

            for (int i = 0; i < width * height; ++i) {
                int r = data[i] >> 16 & 0xff;
                int g = data[i] >> 8 & 0xff;
                int b = data[i] & 0xff;
                gray[i] = (byte) ((306 * r + 601 * g + 117 * b) >> 10);
            }

            ret = fras_check_eyes_open(gray, width, height);
        }

        return ret;
    }

    public int checkEyeAction(byte[] data, int width, int height) {
        int ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            // The not-initialized sentinel here is -1, unlike the -2 of the Bitmap overload.
            ret = -1;
        } else {
            ret = fras_check_eyes_open(data, width, height);
        }

        return ret;
    }

    /**
     * l1, t1, r1, b1 are the region's left, top, right and bottom edges, forwarded in that order.
     */
    public float detectQuality(byte[] data, int width, int height, float l1, float t1, float r1, float b1) {
        float ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1;
        } else {
            ret = fras_detect_quality(data, width, height, l1, t1, r1, b1);
        }
        return ret;
    }

    /**
     * Converts the bitmap to gray as the other Bitmap overloads do, then scores the same region.
     */
    public float detectQuality(Bitmap map, float l1, float t1, float r1, float b1) {
        float ret;
        if (!sInitialized) {
            System.out.println("initialized failed");
            ret = -1;
        } else {
            int width = map.getWidth();
            int height = map.getHeight();
            int[] data = new int[width * height];
            byte[] gray = new byte[width * height];

            map.getPixels(data, 0, width, 0, 0, width, height);

            for (int i = 0; i < width * height; ++i) {
                int r = data[i] >> 16 & 0xff;
                int g = data[i] >> 8 & 0xff;
                int b = data[i] & 0xff;
                gray[i] = (byte) ((306 * r + 601 * g + 117 * b) >> 10);
            }

            ret = fras_detect_quality(gray, width, height, l1, t1, r1, b1);
        }
        return ret;
    }

}
