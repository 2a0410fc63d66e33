/*
 * Extends the plain displayer: each display overload sets the image through the superclass first,
 * then starts a fade from fully transparent to opaque lasting durationMillis.
 */
package com.torvivex.client.image.display;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Sets the picture, then fades it in over the given time.
 */
public class FadeInBitmapDisplayer extends BitmapDisplayer {

	private final int durationMillis;

	/**
	 * In milliseconds; 0 makes the fade finish at once.
	 */
	public FadeInBitmapDisplayer(int durationMillis) {
		this.durationMillis = durationMillis;
	}

	@Override
	public void display(Bitmap bitmap, ImageView imageView) {
		super.display(bitmap, imageView);
		fadeIn(imageView);
	}

	@Override
	public void display(int resId, ImageView imageView) {
		super.display(resId, imageView);
		fadeIn(imageView);
	}

	@Override
	public void display(Drawable drawable, ImageView imageView) {
		super.display(drawable, imageView);
		fadeIn(imageView);
	}

	private void fadeIn(ImageView imageView) {
		// Built anew on each call, so overlapping displays on different views never share one
		// animation.
		AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
		fadeImage.setDuration(durationMillis);
		imageView.startAnimation(fadeImage);
	}
}
