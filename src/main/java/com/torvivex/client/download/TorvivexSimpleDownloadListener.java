/*
 * Empty TorvivexDownloadListener: each of the four callbacks ignores its arguments, so a subclass
 * overrides only the events it cares about. DownloadOptions starts with one as its listener.
 */
package com.torvivex.client.download;

import com.torvivex.client.image.browse.FailReason;

import java.io.File;

/**
 * A TorvivexDownloadListener that does nothing; override the calls you need.
 */
public class TorvivexSimpleDownloadListener implements TorvivexDownloadListener {

	@Override
	public void onDownloadStarted(String uri) {
	}

	@Override
	public void onDownloadSize(String uri, long total, long size) {
	}

	@Override
	public void onDownloadComplete(String uri, File file) {
	}

	@Override
	public void onDownloadFailed(String uri, FailReason failReason) {
	}
}
