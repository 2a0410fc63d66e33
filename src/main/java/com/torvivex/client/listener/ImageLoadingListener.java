package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.image.browse.FailReason;

/**
 * Told how loading a picture from a url goes.
 */
public interface ImageLoadingListener {

	/**
	 * Each call gets the uri, so one listener can serve several loads.
	 */
	void onLoadingStarted(String uri);

	void onLoadingFailed(String uri, FailReason failReason);

	void onLoadingComplete(String uri, Bitmap loadedImage);

	void onLoadingSize(String uri, long total, long size);
}
