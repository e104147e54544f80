/*
 * Image helpers for photos: encoding a bitmap as Base64 JPEG text, resolving a file or content Uri
 * to a file path, and building a multi-line text watermark that doodle stamps onto a copy of an
 * image.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/**
	 * 图片转为base64字符串(JPEG)
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 85 of 100; NO_WRAP keeps the Base64 text on a single line with no line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 根据uri取得图片文件路径：file:// 直接取路径，content:// 查询媒体库
	 */
	public static String uri2FilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Any other scheme is resolved through the content resolver's DATA column, reading the
		// first row.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			cursor.close();
		}
	}

	/**
	 * 把水印画在图片右下角
	 */
	public static Bitmap doodle(Bitmap src, Bitmap watermark) {
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// Puts the watermark 5 pixels in from the right and bottom edges of the copy; the source
		// bitmap is left unchanged.
		canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth() - 5, src.getHeight() - watermark.getHeight() - 5, null);
		return result;
	}

	/**
	 * 文字水印，每行一段
	 */
	public static Bitmap makeWaterMark(String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setTextSize(20);
		String[] lines = text.split("\n");
		// Starts at 1 so that an empty text still gives a bitmap at least one pixel wide.
		int width = 1;
		for (String line : lines) {
			width = Math.max(width, (int) paint.measureText(line) + 1);
		}
		// Each line gets 24 pixels of height and is drawn on baseline 20 + 24 × i; for example,
		// two lines make a bitmap 48 pixels tall with baselines at 20 and 44.
		Bitmap watermark = Bitmap.createBitmap(width, 24 * lines.length, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(watermark);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], 0, 20 + 24 * i, paint);
		}
		return watermark;
	}
}
