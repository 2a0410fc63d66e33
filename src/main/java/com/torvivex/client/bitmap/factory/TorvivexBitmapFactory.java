package com.torvivex.client.bitmap.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes large pictures down-sampled so that they are not much wider than the screen.
 */
public class TorvivexBitmapFactory {

	/**
	 * @return the picture, halved as often as it stays at least the screen width, or null when the
	 * file is not a picture
	 */
	public static Bitmap decodeFile(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the size; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int sampleSize = 1;
		// E.g. width 4000 on a 1080 screen: 4000/2 = 2000 passes and 4000/4 = 1000 does not, so
		// the sample size is 2. A file that is not a picture leaves the width negative, so the
		// size stays 1.
		while (options.outWidth / (sampleSize * 2) >= screenWidth) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
