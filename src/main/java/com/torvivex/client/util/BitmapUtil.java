package com.torvivex.client.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Bitmap helpers: decoding files and streams, thumbnails and rotation.
 */
public class BitmapUtil {

	/**
	 * @return the decoded picture, or null when the file is missing or not a picture
	 */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getBitmapFromStream(InputStream ipStream) {
		// The stream is left open; the caller closes it.
		return BitmapFactory.decodeStream(ipStream);
	}

	public static Drawable getDrawable(String path) {
		Bitmap bitmap = decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * A copy of bmp scaled to the given width, keeping its ratio.
	 */
	public static Bitmap createThumbByBitmap(Bitmap bmp, int width) {
		// The height rounds down: a 600x401 picture at width 300 gives 300*401/600 = 200.
		int height = width * bmp.getHeight() / bmp.getWidth();
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, width, height, true);
		// At the same size createScaledBitmap hands back bmp itself, which callers recycle
		if (thumb == bmp) {
			// Passing false makes the copy immutable.
			thumb = bmp.copy(bmp.getConfig(), false);
		}
		return thumb;
	}

	/**
	 * A copy of bmp turned by degrees; throws on a null bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The result grows to hold the turned picture; at 90 degrees width and height swap.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
