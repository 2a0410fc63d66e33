/*
 * Loads a picture for a URL and hands it to an ImageLoadingListener, trying in turn the shared
 * soft-reference cache, a "_thumb" file, the full file under "/pic", and finally a download into
 * "/tmp" that is copied into "/pic". Cache hits and early failures are reported at once on the
 * caller's thread. Results found on the worker go through postImg or postFailed, which post to the
 * shared handler. sMap ties a URL to the DownloadOptions of its running download, so a second
 * request for the same URL joins that download rather than starting another.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexDownloadListener;
import com.torvivex.client.download.TorvivexSimpleDownloadListener;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.FileUtil;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 图片下载器
 */
public class ImageLoader extends BasicAsyncImgLoader{
	
	/**
	 * Single instance; the private constructor keeps every caller on getInstance, so all screens
	 * work with the same loader state.
	 */
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	private ImageLoader() {
		
	}

	public void initImageLoader(Context context) {
		initBaseLoader(context);
	}

	public void displayImage(final String url, final ImageLoadingListener loadListener) {
		// Started is reported synchronously before any check, so the listener gets it even for an
		// empty URL or a missing SD card. Those two failures are also delivered directly, not
		// through the handler.
		loadListener.onLoadingStarted(url);
		if (TextUtils.isEmpty(url)) {
			loadListener.onLoadingFailed(url, null);
		} else if (!CommonUtil.hasSDCard()) {
			loadListener.onLoadingFailed(url, null);
		} else {
			// A hit is delivered at once on the calling thread. An entry whose bitmap was
			// collected or recycled falls through to the disk and network path.
			SoftReference<Bitmap> softBmp = softCache.get(url);
			if( softBmp != null ){
				Bitmap bmp = softBmp.get();
				if(bmp != null && !bmp.isRecycled() ){
					loadListener.onLoadingComplete(url, bmp);
					return;
				}
			}
			Thread displayImgTask = new Thread(new Runnable() {

				@Override
				public void run() {
					// The same URL always maps to the same file, and a negative hash gives a name
					// starting with "-". AsyncImageCallback names its "/pic" files the same way,
					// so both loaders share these files.
					String fileName = "" + url.hashCode();
					String filePath = FileManager.getTorvivexSDFilePath("/pic", fileName);
					String thumbPath = filePath + "_thumb";
					File thumbFile = new File(thumbPath);
					Bitmap bmp = null;
					// A "_thumb" file next to the full image takes priority and is decoded without
					// TorvivexBitmapFactory.
					if (thumbFile.exists()) {
						try {
							bmp = BitmapUtil.decodeFile(thumbPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (bmp != null) {
							postImg(url, bmp, loadListener);
							return;
						}
					}
					File file = new File(filePath);
					// A full file that exists but does not decode is reported as a failure and is
					// not downloaded again.
					if (file.exists()) {
						try {
							bmp = TorvivexBitmapFactory.decodeFile(filePath, mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (bmp != null) {
							postImg(url, bmp, loadListener);
						} else {
							postFailed(url, null, loadListener);
						}
					} else {
						// Only a missing full file leads to a download, and downloadPic runs on
						// this same worker thread.
						downloadPic(url, file, loadListener);
					}
				}
			});
			executorService.submit(displayImgTask);
		}
	}

	private void downloadPic(final String url, final File targetFile, final ImageLoadingListener loadListener) {
		TorvivexDownloadListener downloadListener = new TorvivexSimpleDownloadListener() {

			// Last percentage sent, so progress is posted only when the whole-number percent
			// changes.
			int last_p = 0;

			@Override
			public void onDownloadComplete(String uri, File file) {
				Bitmap bmp = null;
				boolean success = FileUtil.copy(file.getPath(), targetFile.getPath());
				// The copy is accepted only when the target's length equals the temporary file's.
				// Without a decoded picture both files are deleted, so that a later request
				// downloads it again.
				if (success && targetFile.exists() && targetFile.length() == file.length()) {
					try {
						bmp = TorvivexBitmapFactory.decodeFile(targetFile.getPath(), mContext);
						if (bmp != null) {
							postImg(url, bmp, loadListener);
							file.delete();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				targetFile.delete();
				file.delete();
				postFailed(uri, null, loadListener);
			}

			@Override
			public void onDownloadStarted(final String uri) {
				// Started is reported a second time, now through the handler, when the download
				// itself begins.
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadListener.onLoadingStarted(uri);

					}
				});
			}

			@Override
			public void onDownloadSize(final String uri, final long total, final long size) {
				int this_p = 0;
				if (total != 0) {
					// Whole percent by integer division: for example, size 500 of total 2000 gives
					// 25, and size 509 still gives 25, so nothing is posted. A total of 0 leaves
					// the value at 0 and avoids dividing by zero.
					this_p = (int) (size * 100 / total);
				}
				if (this_p != last_p) {
					last_p = this_p;
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadListener.onLoadingSize(uri, total, last_p);
						}
					});
				}
			}

			@Override
			public void onDownloadFailed(String uri, FailReason failReason) {
				postFailed(uri, failReason, loadListener);
			}

		};
		DownloadOptions options = null;
		try {
			options = (DownloadOptions) sMap.get(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A download for this URL is already registered. This request's listener is set on its
		// options, and the bytes already in its temporary file are reported at once as progress.
		if (options != null) {
			options.setDownloadListener(downloadListener);
			File tmpFile = new File(options.getFPath());
			downloadListener.onDownloadSize(url, options.getfLength(), tmpFile.length());
		} else {
			String tmpFilePath = FileManager.getTorvivexSDFilePath("/tmp", targetFile.getName());
			options = new DownloadOptions.Builder().context(mContext).uri(url).fPath(tmpFilePath).build();
			options.setDownloadListener(downloadListener);
			// The options stay in sMap while the download call runs, which lets a concurrent
			// request reach the branch above. The entry is removed once the call returns.
			sMap.put(url, options);
			TorvivexDownload.download(options);
			sMap.remove(url);
		}

	}
	
	private void postImg(final String url, final Bitmap bmp,final ImageLoadingListener loadListener){
		// The bitmap is cached before posting, so a request made while the post is pending already
		// finds it in softCache.
		softCache.put(url, new SoftReference<Bitmap>(bmp));
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingComplete(url, bmp);
			}
		});
	}
	
	private void postFailed(final String url,final FailReason failReason,final ImageLoadingListener loadListener){
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingFailed(url, failReason);
			}
		});
	}
}
