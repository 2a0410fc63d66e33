package com.torvivex.client.download;

import com.torvivex.client.image.browse.FailReason;

import java.io.File;

/**
 * Told how a download goes.
 */
public interface TorvivexDownloadListener {

	/**
	 * Each call gets the uri, so one listener can tell several downloads apart.
	 */
	void onDownloadStarted(String uri);

	/** size is the number of bytes on disk so far, total the whole length. */
	void onDownloadSize(String uri, long total, long size);

	void onDownloadComplete(String uri, File file);

	void onDownloadFailed(String uri, FailReason failReason);
}
