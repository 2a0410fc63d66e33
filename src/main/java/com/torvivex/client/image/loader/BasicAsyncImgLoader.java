package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.torvivex.client.image.display.BitmapDisplayer;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the image loaders: the memory cache, the urls in flight, the worker threads and the
 * main-thread handler they all share.
 */
public class BasicAsyncImgLoader {

	/** Loaded bitmaps by url (or file path). */
	public static Map<String, SoftReference<Bitmap>> softCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/** Urls being loaded; the value may be null, a marker or the url's DownloadOptions. */
	protected static Map<String, Object> sMap = Collections.synchronizedMap(new HashMap<String, Object>());

	/**
	 * At most five loads run at a time and the rest wait in the pool's queue. Every loader shares
	 * this pool.
	 */
	protected static ExecutorService executorService = Executors.newFixedThreadPool(5);

	/** Posts results to the main thread. */
	protected static Handler handler = new Handler(Looper.getMainLooper());

	protected Context mContext;

	protected BitmapDisplayer displayer;

	/** Whether large pictures are decoded down-sampled. */
	protected boolean compress;

	protected void initBaseLoader(Context context) {
		// Keeps the application context, so a loader that outlives a screen does not hold that
		// activity.
		mContext = context.getApplicationContext();
		displayer = new BitmapDisplayer();
	}
}
