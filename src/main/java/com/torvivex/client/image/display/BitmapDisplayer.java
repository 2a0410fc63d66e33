package com.torvivex.client.image.display;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded picture into an ImageView; this one sets it plainly.
 */
public class BitmapDisplayer {

	/**
	 * Subclasses override these to add an effect once the picture is set.
	 */
	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
	}

	public void display(int resId, ImageView imageView) {
		imageView.setImageResource(resId);
	}

	public void display(Drawable drawable, ImageView imageView) {
		imageView.setImageDrawable(drawable);
	}
}
