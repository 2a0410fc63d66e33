package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.image.browse.FailReason;

/**
 * Told how making the thumbnail of a chosen local picture goes; override the calls you need.
 */
public class SimpleImageDisplayingListener {

	/**
	 * The methods are empty rather than abstract, so callers override only the ones they use.
	 */
	public void onLoadingStarted(AddPicItemBean picItem) {
	}

	public void onLoadingComplete(AddPicItemBean picItem, Bitmap loadedImage) {
	}

	public void onLoadingFailed(AddPicItemBean picItem, FailReason failReason) {
	}
}
