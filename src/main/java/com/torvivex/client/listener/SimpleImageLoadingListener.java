/*
 * No-op ImageLoadingListener: its four callbacks (started, failed, complete and size) ignore their
 * arguments, so a subclass overrides just the events it needs.
 */
package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.image.browse.FailReason;

/**
 * An ImageLoadingListener that does nothing; override the calls you need.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String uri) {
	}

	@Override
	public void onLoadingFailed(String uri, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String uri, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingSize(String uri, long total, long size) {
	}
}
