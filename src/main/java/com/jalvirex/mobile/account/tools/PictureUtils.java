/*
 * Decodes an image file or byte array in two passes: first only the bounds, then a power-of-two
 * subsampled decode that fit scales down so neither side exceeds the request.
 */
package com.jalvirex.mobile.account.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtils {

	/**
	 * 按比例缩小解码图片文件，使其不大于 reqWidth x reqHeight
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, only outWidth and outHeight are filled and no pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return fit(BitmapFactory.decodeFile(filePath, sampled(options, reqWidth, reqHeight)), reqWidth, reqHeight);
	}

	/**
	 * 按比例缩小解码图片数据，使其不大于 reqWidth x reqHeight
	 */
	public static Bitmap getSmallBitmapView(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return fit(BitmapFactory.decodeByteArray(data, 0, data.length, sampled(options, reqWidth, reqHeight)), reqWidth, reqHeight);
	}

	private static BitmapFactory.Options sampled(BitmapFactory.Options bounds, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles the sample size while halving again would still meet the requested width or
		// height. For example, 4000×3000 with a 1500×1500 request stops at 2 and decodes
		// 2000×1500, which fit scales to 1500×1125.
		while (bounds.outWidth / (inSampleSize * 2) >= reqWidth || bounds.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return options;
	}

	/** 解码后仍超出时按比例缩放 */
	private static Bitmap fit(Bitmap bitmap, int reqWidth, int reqHeight) {
		// The scale is capped at 1, so images already within bounds come back unscaled and are
		// never enlarged.
		float scale = Math.min(1f, Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight()));
		if (scale == 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
	}
}
