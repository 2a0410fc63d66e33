/*
 * Builds thumbnails of local picture files and delivers them to a listener. displayImage marks the
 * path in sMap and calls onLoadingStarted on the caller's thread. Then, on executorService, it
 * returns a bitmap still held in softCache, or decodes the file, scales it to the thumbnail width
 * and caches the result. A path that is already marked is ignored until its task finishes.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.listener.SimpleImageDisplayingListener;
import com.torvivex.client.util.BitmapUtil;

import java.io.File;
import java.lang.ref.SoftReference;

public class ImageDisplayer extends BasicAsyncImgLoader {

	private static final ImageDisplayer instance = new ImageDisplayer();
	/**
	 * Zero means unset, in which case getThumb_bmp_w falls back to the add_pic_item_w dimension.
	 */
	private int thumb_bmp_w;

	public static ImageDisplayer getInstance() {
		return instance;
	}

	private ImageDisplayer() {
	}

	public void init(Context c) {
		initBaseLoader(c);
	}
	
	public void displayImage(final AddPicItemBean picItem,final SimpleImageDisplayingListener loadListener) {
		if (!sMap.containsKey(picItem.getPicPath())) {
			sMap.put(picItem.getPicPath(), picItem.getPicPath());
			
			loadListener.onLoadingStarted(picItem);
			
			// This Thread is never started; executorService runs its run method as an ordinary
			// task.
			Thread displayImgTask = new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap tmpBmp = null;
					Bitmap bmp = null;
					try {
						SoftReference<Bitmap> softBmp = softCache.get(picItem.getPicPath());
						if (softBmp != null) {
							bmp = softBmp.get();
							if (bmp != null) {
								// A recycled cached bitmap ends the task with no callback.
								if(!bmp.isRecycled()){
									postImg(picItem, bmp, loadListener);
								}
								return;
							}
						} 
						
						// A missing file also ends with no callback. A decode or scaling error is
						// caught and reported as failure, and that callback is called directly on
						// the worker thread rather than through handler.
						File pFile = new File(picItem.getPicPath());
						if (pFile.exists()) {
							try {
								tmpBmp = BitmapUtil.decodeFile(picItem.getPicPath());
								bmp = BitmapUtil.createThumbByBitmap(tmpBmp, getThumb_bmp_w());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bmp == null) {
								loadListener.onLoadingFailed(picItem, null);
								return;
							}

							postImg(picItem, bmp, loadListener);
							softCache.put(picItem.getPicPath(), new SoftReference<Bitmap>(bmp));
						}
					} finally {
						// Only the full-size decode is recycled here.
						if (tmpBmp != null) {
							tmpBmp.recycle();
						}
						sMap.remove(picItem.getPicPath());
						System.gc();
					}
				}
			});

			executorService.submit(displayImgTask);
		}
	}

	private void postImg(final AddPicItemBean picItem,final Bitmap bmp, final SimpleImageDisplayingListener loadListener) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadListener.onLoadingComplete(picItem, bmp);
			}
		});
	}


	public int getThumb_bmp_w() {
		// For example, after setThumb_bmp_w(120) the value 120 is passed as the thumbnail size; if
		// it was never set, the dimension resource's pixel size is used.
		return thumb_bmp_w == 0 ? mContext.getResources().getDimensionPixelSize(R.dimen.add_pic_item_w) : thumb_bmp_w;
	}

	public void setThumb_bmp_w(int thumb_bmp_w) {
		this.thumb_bmp_w = thumb_bmp_w;
	}

}
