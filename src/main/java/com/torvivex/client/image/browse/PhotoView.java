package com.torvivex.client.image.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that shows one picture in the image browser.
 */
public class PhotoView extends ImageView {

	/**
	 * All three constructors are kept, so the view can be made in code or inflated from layout
	 * XML.
	 */
	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
