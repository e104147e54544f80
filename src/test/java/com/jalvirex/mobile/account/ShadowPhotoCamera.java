package com.jalvirex.mobile.account;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The device's camera taking a picture: a grey JPEG instead of Robolectric's empty one. */
@Implements(Camera.class)
public class ShadowPhotoCamera extends ShadowCamera {
	/**
	 * Shade used by takePicture; it is static, so a change lasts for later pictures in the same
	 * run.
	 */
	public static int grey = 128;

	@RealObject
	private Camera real;

	/** A grey JPEG, as the ID photo on file or the picture the camera takes. */
	public static byte[] jpeg(int grey) {
		// 60x80, portrait like a photo.
		Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(grey, grey, grey));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// Delivers the JPEG at once on the calling thread; the shutter and raw callbacks are never
		// called.
		jpeg.onPictureTaken(jpeg(grey), real);
	}
}
