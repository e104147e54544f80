/*
 * Gives YuvImage.compressToJpeg a Robolectric implementation. It copies the luminance bytes inside
 * the requested rectangle into grey ARGB pixels and lets Bitmap encode them as JPEG; the chroma
 * bytes are never read.
 */
package com.mirerio;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The device's NV21 to JPEG encoder, which Robolectric lacks: the luminance plane as a grey JPEG. */
@Implements(YuvImage.class)
public class ShadowNv21Image {
	@RealObject
	private YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		int[] pixels = new int[rect.width() * rect.height()];
		for (int y = 0; y < rect.height(); y++) {
			for (int x = 0; x < rect.width(); x++) {
				// NV21 starts with one luminance byte per pixel, rows as wide as the image. The &
				// 255 turns the signed byte into 0 to 255, so byte -128 gives 128.
				int l = real.getYuvData()[(rect.top + y) * real.getWidth() + rect.left + x] & 255;
				// The same value in red, green and blue with full alpha makes a grey pixel.
				pixels[y * rect.width() + x] = 0xff000000 | l << 16 | l << 8 | l;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}
}
