/*
 * Singleton loader that does all its disk and network work on the executor. imageLoader returns a
 * cached bitmap or null at once, then later reports a loaded picture through the listener's
 * onLoadingComplete via the shared handler. The compress flag picks TorvivexBitmapFactory or plain
 * BitmapUtil for the full and downloaded files, while a "_thumb" file is always decoded with
 * BitmapUtil. There is no failure callback here, so a failed load leaves the listener without any
 * call.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;

public class AsyncImageCallback extends BasicAsyncImgLoader{
	
	private static final AsyncImageCallback instance = new AsyncImageCallback();

	public static AsyncImageCallback getInstance() {
		return instance;
	}

	private AsyncImageCallback() {
		
	}

	public void initImageLoader(Context context) {
		initBaseLoader(context);
	}
	

	/**
	 * 图片下载器
	 * @param imgUrl 图片地址
	 * @param compress true需要压缩图片（大图需要压缩）
	 * @param loadListener 加载回调
	 * @return 缓存中的图片，没有则返回null
	 */
	public Bitmap imageLoader( final String imgUrl , final boolean compress , final ImageLoadingListener loadListener ){
		
		// A cache hit is returned without calling the listener at all.
		SoftReference<Bitmap> imgSoft = softCache.get(imgUrl);
		if( imgSoft != null ){
			Bitmap bitmap = imgSoft.get();
			if( bitmap != null ){
				return bitmap;
			}
		}
		executorService.submit( new Runnable() {
			@Override
			public void run() {
				// The request is skipped when the URL is already in sMap, even with only the null
				// placeholder put next; the skipped request's listener is never called.
				if( !sMap.containsKey(imgUrl) ){
					sMap.put(imgUrl, null);
					String fName = String.valueOf( imgUrl.hashCode() );//文件名
					
					if( CommonUtil.hasSDCard() ){
						String fPath = FileManager.getTorvivexSDFilePath("/pic" , fName );//文件路径
						
						String thumbPath = fPath + "_thumb";
						File thumbFile = new File(thumbPath);
						if( thumbFile.exists() ){
							Bitmap bitmap = BitmapUtil.decodeFile(thumbPath);
							if( bitmap != null ){
								postImg( imgUrl , bitmap, loadListener );
								// Removed here because the early return skips the removal at the
								// end of run.
								sMap.remove(imgUrl);
								return;
							}
						}
						File file = new File( fPath );
						if( file.exists() ){
							Bitmap bitmap = null;
							if(  compress ){
								bitmap = TorvivexBitmapFactory.decodeFile( fPath , mContext );
							}else{
								bitmap = BitmapUtil.decodeFile(fPath);
							}
							if( bitmap != null ){
								postImg( imgUrl , bitmap, loadListener );
							}
						}else{
							// Blocks this worker for the whole download. downloadPic clears sMap
							// itself, and the removal below repeats it.
							downloadPic( imgUrl , file , compress , loadListener );
						}
					}
					else{
						InputStream ipStream = null;
						try {
							URL url = new URL( imgUrl );
							ipStream = (InputStream)url.getContent();
							if( ipStream != null ){
								Bitmap bitmap = BitmapUtil.getBitmapFromStream(ipStream);
								if( bitmap != null ){
									postImg( imgUrl , bitmap, loadListener );
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							FileUtil.ipStreamClose(ipStream);
						}
					}
					sMap.remove(imgUrl);
				}
			}
		});
		
		return null;
	}
	
	/**
	 * Runs on the executor thread and blocks until TorvivexDownload.download returns.
	 */
	private void downloadPic( final String imgUrl , final File targetFile , final boolean compress , final ImageLoadingListener loadListener ){
		// The temporary file is named after the target, so a URL's download always uses the same
		// "/tmp" path. Storing the options replaces the null placeholder in sMap.
		String tmpFilePath = FileManager.getTorvivexSDFilePath("/tmp" , targetFile.getName() );
		DownloadOptions options = new DownloadOptions.Builder().context(mContext).uri( imgUrl).fPath(tmpFilePath).build();
		sMap.put(imgUrl, options );
		File tmpFile = TorvivexDownload.download( options );
		if( tmpFile != null && tmpFile.exists() ){
			boolean success = FileUtil.copy(tmpFilePath, targetFile.getPath());
			if( success ){
				// The copy counts only when the lengths match. The temporary file is deleted only
				// after a successful decode and otherwise stays in "/tmp".
				if( targetFile.exists() && targetFile.length() == tmpFile.length() ){
					try{
						Bitmap bitmap = null;
						if( compress ){
							bitmap = TorvivexBitmapFactory.decodeFile( targetFile.getPath() , mContext );
						}else{
							bitmap = BitmapUtil.decodeFile(targetFile.getPath());
						}
						if( bitmap != null ){
							postImg( imgUrl , bitmap, loadListener );
							tmpFile.delete();
						}
					}catch( Exception ex ){
						ex.printStackTrace();
					}
				}
			}
		}
		sMap.remove(imgUrl);
	}
	
	private void postImg( final String imgUrl ,final Bitmap bitmap, final ImageLoadingListener loadListener ){
		// Cached before posting, so a request made while the post is pending gets this bitmap
		// returned directly.
		softCache.put( imgUrl , new SoftReference<Bitmap>(bitmap) );
		handler.post( new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingComplete( imgUrl ,  bitmap );
			}
		});
	}
	
}
