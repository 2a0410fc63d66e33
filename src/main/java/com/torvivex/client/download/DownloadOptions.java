package com.torvivex.client.download;

import android.content.Context;

/**
 * What to download and where to, with the listener told how it goes; made by its Builder.
 */
public class DownloadOptions {

	private final Context context;
	private final String uri;
	private final String fPath;
	// Both are changed while the download runs on another thread
	private volatile TorvivexDownloadListener downloadListener;
	private volatile long fLength;

	/**
	 * Starts with a do-nothing listener, so the listener is never null unless a caller sets null.
	 */
	private DownloadOptions(Builder builder) {
		context = builder.context;
		uri = builder.uri;
		fPath = builder.fPath;
		downloadListener = new TorvivexSimpleDownloadListener();
	}

	public Context getContext() {
		return context;
	}

	public String getUri() {
		return uri;
	}

	/** The local file the download is written to. */
	public String getFPath() {
		return fPath;
	}

	public TorvivexDownloadListener getDownloadListener() {
		return downloadListener;
	}

	public void setDownloadListener(TorvivexDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	/** The whole length reported by the server. */
	public long getfLength() {
		return fLength;
	}

	public void setfLength(long fLength) {
		this.fLength = fLength;
	}

	public static class Builder {
		private Context context;
		private String uri;
		private String fPath;

		public Builder context(Context context) {
			this.context = context;
			return this;
		}

		public Builder uri(String uri) {
			this.uri = uri;
			return this;
		}

		public Builder fPath(String fPath) {
			this.fPath = fPath;
			return this;
		}

		/**
		 * Each call makes new options; any field that was not set stays null.
		 */
		public DownloadOptions build() {
			return new DownloadOptions(this);
		}
	}
}
