/*
 * Icons become PNG bytes by drawing them into an ARGB_8888 bitmap of their own size, and come back
 * by decoding those bytes.
 */
package com.talmelor.antivirus.aisecurity.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Converts app icons to PNG bytes for the database and back.
 */
public class BitmapUtils {

	public static Bitmap byte2Bitmap(byte[] bytes) {
		// bytes must not be null, and decodeByteArray returns null for data it can't decode.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static Drawable byteArrayToDrawable(byte[] bytes) {
		return new BitmapDrawable(byte2Bitmap(bytes));
	}

	public static byte[] drawableToByteArray(Drawable drawable) {
		// Intrinsic size is -1 for drawables that have none, such as plain colors; clamping to 1
		// keeps createBitmap from throwing.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
