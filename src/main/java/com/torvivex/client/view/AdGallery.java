package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The ad strip of a thread's header: a Gallery that AdGalleryAdapter fills and turns on its timer.
 */
public class AdGallery extends Gallery {

	/**
	 * The three constructors let the strip be made in code or from a layout, with or without a
	 * style.
	 */
	public AdGallery(Context context) {
		super(context);
	}

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
