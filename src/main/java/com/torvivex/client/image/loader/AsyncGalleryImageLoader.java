/*
 * Loads one picture for the URL and file name given at construction. It returns the picture
 * directly when cached or already on disk, and otherwise delivers it later through
 * ImageCallback.imgLoaded on the shared handler. With an SD card, the "_thumb" and full files
 * under "/pic" are decoded on the calling thread, and a missing full file is downloaded on the
 * executor into "/tmp" and copied over. Without an SD card, the URL's content is read straight
 * into a bitmap and no file is written.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;

/**
 * 图片下载器
 */
public class AsyncGalleryImageLoader extends BasicAsyncImgLoader{
	
	/**文件名*/
	private String fileName = null;
	
	private String filePath = null;

	private String imgUrl = null;
	
	/**
	 * Written both by loadDrawable's caller and by the executor tasks; postImg reads it at the
	 * moment it posts.
	 */
	private Bitmap bitmap = null;
	
	public AsyncGalleryImageLoader( Context context , String fileName, String imgUrl ) {
		initBaseLoader( context );
		this.fileName = fileName;
		this.imgUrl = imgUrl;
	}

	/**
	 * Returns the bitmap when it can be had without waiting. When a download or stream fetch
	 * starts instead, it returns the current value of bitmap, which is null on a first load, and
	 * the callback follows later. A full file that exists but fails to decode returns null with no
	 * callback.
	 */
	public Bitmap loadDrawable(final ImageCallback imgCallback){
		
		SoftReference<Bitmap> imgSoft = softCache.get(imgUrl);
		if( imgSoft != null ){
			bitmap = imgSoft.get();
			if( bitmap != null ){
				return bitmap;
			}
		}
		if( CommonUtil.hasSDCard() ){
			filePath = FileManager.getTorvivexSDFilePath("/pic" , fileName );
			
			String thumbPath = filePath + "_thumb";
			File thumbFile = new File(thumbPath);
			if( thumbFile.exists() ){
				try {
					bitmap = BitmapUtil.decodeFile(thumbPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if( bitmap != null ){
					softCache.put( imgUrl , new SoftReference<Bitmap>(bitmap)  );
					return bitmap;
				}
			}
			File file = new File( filePath );
			if( file.exists() ){
				try {
					bitmap = TorvivexBitmapFactory.decodeFile(filePath,mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if( bitmap != null ){
					softCache.put( imgUrl , new SoftReference<Bitmap>(bitmap)  );
					return bitmap;
				}
			}else{
				downloadPic( file , imgCallback );
			}
		}
		else{
			executorService.submit( new Runnable() {
				@Override
				public void run() {
					// containsKey is the in-progress test, so the null value stored next still
					// marks the URL as taken by another loader.
					if( !sMap.containsKey(imgUrl) ){
						sMap.put(imgUrl, null);
						InputStream ipStream = null;
						try {
							URL url = new URL( imgUrl );
							ipStream = (InputStream)url.getContent();
							if( ipStream != null ){
								bitmap = BitmapUtil.getBitmapFromStream(ipStream);
								if( bitmap != null ){
									postImg( imgCallback );
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							FileUtil.ipStreamClose(ipStream);
						}
						// Removed whether or not the fetch succeeded, so a later call can try
						// again.
						sMap.remove(imgUrl);
					}
				}
			});
		}
		return bitmap;
	}
	
	private void postImg( final ImageCallback imgCallback ){
		softCache.put( imgUrl , new SoftReference<Bitmap>(bitmap)  );
		handler.post( new Runnable() {
			@Override
			public void run() {
				imgCallback.imgLoaded( bitmap ,imgUrl );
			}
		});
	}
	
	private void downloadPic( final File targetFile , final ImageCallback imgCallback ){
		executorService.submit( new Runnable() {
			@Override
			public void run() {
				if( !sMap.containsKey(imgUrl) ){
					// The URL is claimed before building the options, then the entry is replaced
					// by the options; the finally block clears it on every outcome.
					sMap.put(imgUrl, imgUrl);
					try{
						String tmpFilePath = FileManager.getTorvivexSDFilePath("/tmp" , targetFile.getName() );
						DownloadOptions options = new DownloadOptions.Builder().context(mContext).uri( imgUrl).fPath(tmpFilePath).build();
						sMap.put(imgUrl, options);
						File tmpFile = TorvivexDownload.download( options );
						if( tmpFile != null && tmpFile.exists() ){
							boolean success = FileUtil.copy(tmpFilePath, targetFile.getPath());
							if( success ){
								// A copy counts only when its length equals the temporary file's.
								// On any failure no callback is made and the temporary file stays
								// in "/tmp".
								if( targetFile.exists() && targetFile.length() == tmpFile.length() ){
									try{
										bitmap = TorvivexBitmapFactory.decodeFile( targetFile.getPath() , mContext );
										if( bitmap != null ){
											postImg( imgCallback );
											tmpFile.delete();
										}
									}catch( Exception ex ){
										ex.printStackTrace();
									}
								}
							}
						}
					}catch( Exception ex ){
						ex.printStackTrace();
					}finally{
						sMap.remove(imgUrl);
					}
				}
			}
		});
	}

	/**
	 * Receives the bitmap and its URL after a background load; it is not called for results that
	 * loadDrawable returns directly.
	 */
	public interface ImageCallback {
		public void imgLoaded( Bitmap bitmap, String imgUrl );
	}
}
