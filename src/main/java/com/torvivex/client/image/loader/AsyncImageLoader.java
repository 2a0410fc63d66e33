/*
 * Loads a bitmap for a URL from a memory cache, an on-disk copy or a download, and reports the
 * result to a listener. If softCache still holds a bitmap for the URL, the caller gets it back
 * directly. Otherwise null is returned, and a task on executorService tries a thumbnail file, then
 * the full file named from the URL's hash code, then a download into a temporary file that is
 * moved into the disk cache. While a URL's key is present in sMap, another request for it is
 * dropped without any callback. Results go into softCache and reach the listener through handler.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.DiskCacheManager;
import com.torvivex.client.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;

public class AsyncImageLoader extends BasicAsyncImgLoader {
	
	private static final AsyncImageLoader instance = new AsyncImageLoader();	

	public static AsyncImageLoader getInstance() {
		return instance;
	}

	/**
	 * Obtains the DiskCacheManager singleton once, before any load can run.
	 */
	private AsyncImageLoader() {	
		DiskCacheManager.getInstance();
	}
	
	/**
	 * Must be called before loading, because the base loader is set up here from the context.
	 */
	public void initImageLoader(Context c){
		initBaseLoader(c);
	}
	
	/**
	 * Uses type 1, so files go under /pic/image rather than the /pic/headicon folder used by type
	 * 0.
	 */
	public Bitmap imageLoader(String imgUrl,boolean compress, final ImageLoadingListener loadListener) {
		return imageLoader(imgUrl,compress,1,loadListener);
	}
	
	/**
	 * Returns the cached bitmap while its soft reference is still held, else null. The listener
	 * then gets one callback later, unless the URL was already in flight. compress selects
	 * TorvivexBitmapFactory decoding with the context instead of a plain file decode; the
	 * thumbnail is always decoded plainly.
	 */
	public Bitmap imageLoader(final String imgUrl,final boolean compress, final int type,final ImageLoadingListener loadListener) {
		
		SoftReference<Bitmap> imgSoft = softCache.get(imgUrl);
		if(imgSoft != null){
			Bitmap bitmap = imgSoft.get();
			if(bitmap!=null){
				return bitmap;
			}
		}
		
		executorService.submit(new Runnable() {

			@Override
			public void run() {

				// The key's presence, not its value, marks the URL as in flight; downloadPic later
				// replaces the null value with the download options.
				if(!sMap.containsKey(imgUrl)){
					sMap.put(imgUrl, null);
				}else{
					return;
				}
				Bitmap bitmap = null;
				// The full file and its thumbnail are both named from the URL's hash code, so a
				// URL hashing to 12345 uses 12345 and 12345_thumb in the chosen folder.
				String fName = String.valueOf(imgUrl.hashCode());
				if (CommonUtil.hasSDCard()) {
					String fPath;
					if(type == 0){
						fPath = FileManager.getTorvivexSDFilePath("/pic/headicon", fName);
					}else{
						fPath = FileManager.getTorvivexSDFilePath("/pic/image", fName);
					}
					
					String thumbPath = fPath + "_thumb";
					File thumbFile = new File(thumbPath);
					// A thumbnail that decodes ends the task; one that fails to decode falls
					// through to the full file.
					if (thumbFile.exists()) {
						bitmap = BitmapUtil.decodeFile(thumbPath);
						if (bitmap != null) {
							postImg(imgUrl, bitmap, loadListener);
							sMap.remove(imgUrl);
							return;
						}
					}
					
					File file = new File(fPath);
					if (file.exists()) {
						if(compress){
							bitmap = TorvivexBitmapFactory.decodeFile(fPath,mContext);
						}else{
							bitmap = BitmapUtil.decodeFile(fPath);
						}
						if (bitmap != null) {
							postImg(imgUrl, bitmap, loadListener);
							sMap.remove(imgUrl);
						}else{
							postFailed(imgUrl, null, loadListener);
							sMap.remove(imgUrl);
						}
						
					} else {
						// downloadPic sends the callback and clears the in-flight mark itself.
						downloadPic(imgUrl, file,compress,type, loadListener);
					}
				} else {
					// Without an SD card the image is streamed straight from the URL and never
					// written to disk.
					InputStream ipStream = null;
					URL m;
					try {
						m = new URL(imgUrl);
						ipStream = (InputStream) m.getContent();
						if (ipStream != null) {
							bitmap = BitmapUtil.getBitmapFromStream(ipStream);
							if (bitmap != null) {
								postImg(imgUrl, bitmap, loadListener);
							} 
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
						FileUtil.ipStreamClose(ipStream);
						// Sends the single failure callback whenever no bitmap came out, whether
						// from a null stream, a failed decode or an exception.
						if(bitmap == null){
							postFailed(imgUrl, null, loadListener);
						} 
						sMap.remove(imgUrl);
					}
				}
			}
		});

		return null;
	}

	/**
	 * Runs on the executor thread started by imageLoader, and the temporary file takes the
	 * target's name under /tmp. A downloaded file is used only after the disk cache copy succeeds
	 * and the target's length equals the temporary file's. The temporary file is deleted only once
	 * that copy decodes.
	 */
	private void downloadPic(final String imgUrl,File targetFile,final boolean compress,int type, final ImageLoadingListener loadListener) {
		
		Bitmap bitmap = null;
		
		String tmpFilePath = FileManager.getTorvivexSDFilePath("/tmp", targetFile.getName());
		DownloadOptions options = new DownloadOptions.Builder().context(mContext).uri(imgUrl).fPath(tmpFilePath).build();
		
		sMap.put(imgUrl, options);
		
		File tmpFile = TorvivexDownload.download(options);
		try {	
			
			// If another request cached the bitmap during the download, and it is still held, that
			// copy is used and the downloaded file is not examined.
			SoftReference<Bitmap> imgSoft = softCache.get(imgUrl);
			if(imgSoft != null){
				bitmap = imgSoft.get();
			}
			if(bitmap!=null){
				postImg(imgUrl, bitmap, loadListener);
			}else{
				if(tmpFile != null && tmpFile.exists()){
					
					boolean success = DiskCacheManager.getInstance().addBitmapToDiskCache(tmpFilePath, targetFile.getPath(),type);		

					if (success && targetFile.exists() && targetFile.length() == tmpFile.length()) {
						if (compress) {
							bitmap = TorvivexBitmapFactory.decodeFile(targetFile.getPath(), mContext);
						} else {
							bitmap = BitmapUtil.decodeFile(targetFile.getPath());
						}
						if (bitmap != null) {
							postImg(imgUrl, bitmap, loadListener);		
							tmpFile.delete();
						} 
					}	
				}else{
					// When the download yields no file, any existing target file is decoded
					// instead.
					if (targetFile.exists() ) {
						if(compress){
							bitmap = TorvivexBitmapFactory.decodeFile(targetFile.getPath(),mContext);
						}else{
							bitmap = BitmapUtil.decodeFile(targetFile.getPath());
						}
						if (bitmap != null) {
							postImg(imgUrl, bitmap, loadListener);		
						} 
					}		
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Every path that leaves bitmap null, including an exception, ends in one failure
			// callback here.
			if(bitmap == null){
				postFailed(imgUrl, null, loadListener);
			} 
			sMap.remove(imgUrl);
		}
	}

	/**
	 * The bitmap is cached before the callback is posted, so a request made after this point is
	 * answered from memory.
	 */
	private void postImg(final String imgUrl,final Bitmap bitmap,final ImageLoadingListener loadListener) {
		softCache.put(imgUrl, new SoftReference<Bitmap>(bitmap));
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadListener.onLoadingComplete(imgUrl, bitmap);
			}
		});
	}
	
	private void postFailed(final String url, final FailReason failReason,final ImageLoadingListener loadListener) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadListener.onLoadingFailed(url, failReason);
			}
		});
	}
}
