/*
 * Returns a new bitmap rotated by the given degrees without filtering; a 90-degree turn swaps
 * width and height, and a null bitmap throws.
 */
package com.mirerio.antifake;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

	/**
	 * 旋转图片
	 */
	public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
		if (b == null) {
			throw new NullPointerException();
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
	}
}
