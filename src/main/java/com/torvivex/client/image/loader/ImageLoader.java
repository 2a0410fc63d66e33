package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * ImageLoader.java 异步加载图片 
 */
public class ImageLoader extends BasicAsyncImgLoader {

	public ImageLoader(Context c) {
		initBaseLoader(c);
	}

	/**
	 * The file name is the URL's hash code. Loading has no in-flight check and no memory cache,
	 * and a failure is never reported. Each load keeps its own drawable, so overlapping loads on
	 * one instance each show their own image.
	 */
	public void loadImage(final String imgUrl, final ImageView view) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				String fName = String.valueOf(imgUrl.hashCode());
				if (CommonUtil.hasSDCard()) {
					String fPath = FileManager.getTorvivexSDFilePath("/pic", fName);
					File file = new File(fPath);
					if (file.exists()) {
						Drawable drawable = BitmapUtil.getDrawable(fPath);
						if (drawable != null) {
							postImg(drawable, view);
						} else {
							// A cached file that cannot be decoded is downloaded again over the
							// same path.
							noImage(fPath, imgUrl, view);
						}
					} else {
						noImage(fPath, imgUrl, view);
					}
				} else {
					URL m;
					try {
						m = new URL(imgUrl);
						InputStream i = (InputStream) m.getContent();
						Drawable drawable = Drawable.createFromStream(i, "src");
						if (drawable != null) {
							postImg(drawable, view);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		executorService.submit(thread);
	}

	/**
	 * Downloads straight to the final path with no temp file, then decodes that file.
	 */
	public void noImage(String fPath, String imgUrl, ImageView view) {
		File f = TorvivexDownload.download(imgUrl, new File(fPath), mContext);
		if (f != null) {
			Drawable drawable = BitmapUtil.getDrawable(fPath);
			if (drawable != null) {
				postImg(drawable, view);
			}
		}
	}

	private void postImg(final Drawable drawable, final ImageView view) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				displayer.display(drawable,view);
			}
		});
	}

}
