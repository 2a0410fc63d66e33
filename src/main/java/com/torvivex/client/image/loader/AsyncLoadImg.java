/*
 * Loads one image URL into one ImageView. A bitmap still held in softCache is returned at once.
 * Otherwise a task on executorService tries a thumbnail file, then the full file under /pic, then
 * a download, and passes any decoded bitmap to displayer through handler. The URL, view, file path
 * and bitmap live in instance fields that the task and its helpers read and write, so each
 * instance holds the state of a single load. There is no failure callback; when nothing decodes,
 * the view is left as it was.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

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

public class AsyncLoadImg extends BasicAsyncImgLoader {
	
	private String fPath = null;
	private ImageView imgView = null;
	private String imgUrl = null;
	private Bitmap bitmap = null;


	/**
	 * compress is inherited from the base loader and chooses TorvivexBitmapFactory decoding with
	 * the context over a plain decode for the full file.
	 */
	public AsyncLoadImg(Context c, String imgUrl, ImageView img,boolean compress){
		initBaseLoader(c);
		this.imgUrl = imgUrl;
		this.imgView = img;
		this.compress = compress;
	}

	/**
	 * Returns null whenever the work goes to the background; the view is then filled later, or not
	 * at all.
	 */
	public Bitmap loadImg() {
		SoftReference<Bitmap> imgSoft = softCache.get(imgUrl);
		if(imgSoft != null){
			bitmap = imgSoft.get();
			if(bitmap!=null){
				return bitmap;
			}
		}
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				// Any non-null value marks the URL as in flight; requests for it are ignored
				// until it is removed. The check and the mark are one step under the map's lock.
				synchronized (sMap) {
					if(!sMap.containsKey(imgUrl)){
						sMap.put(imgUrl, imgUrl);
					}else{
						return;
					}
				}
				
				// The file name is the URL's hash code as text, so 12345 gives /pic/12345 and
				// /pic/12345_thumb.
				String fName = String.valueOf(imgUrl.hashCode());
				if (CommonUtil.hasSDCard()) {
					fPath = FileManager.getTorvivexSDFilePath("/pic", fName);
					String thumbPath = fPath + "_thumb";
					File thumbFile = new File(thumbPath);
					if (thumbFile.exists()) {
						bitmap = BitmapUtil.decodeFile(thumbPath);
						if (bitmap != null) {
							postImg();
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
							postImg();
						} 
					} else {
						// downloadPic also removes the in-flight mark, so the removal below finds
						// it already gone.
						downloadPic(file);
					}
				} else {
					InputStream ipStream = null;
					URL m;
					try {
						m = new URL(imgUrl);
						ipStream = (InputStream) m.getContent();
						if (ipStream != null) {
							bitmap = BitmapUtil.getBitmapFromStream(ipStream);
							if (bitmap != null) {
								postImg();
							} 
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
						FileUtil.ipStreamClose(ipStream);
					}
				}
				
				sMap.remove(imgUrl);
			}
		});

		return null;
	}

	private void downloadPic(File targetFile) {
		String tmpFilePath = FileManager.getTorvivexSDFilePath("/tmp", targetFile.getName());
		DownloadOptions options = new DownloadOptions.Builder().context(mContext).uri(imgUrl).fPath(tmpFilePath).build();
		// The mark's value becomes the download options while the transfer runs.
		sMap.put(imgUrl, options);
		File tmpFile = TorvivexDownload.download(options);
		if(tmpFile != null && tmpFile.exists()){					
			boolean success = FileUtil.copy(tmpFilePath, targetFile.getPath());		
			
			// The file is decoded only when the copy succeeded and its length matches the
			// temporary file. The temporary file is kept unless the bitmap decodes.
			if (success && targetFile.exists() && targetFile.length() == tmpFile.length()) {
				try {
					
					if(compress){
						bitmap = TorvivexBitmapFactory.decodeFile(targetFile.getPath(),mContext);
					}else{
						bitmap = BitmapUtil.decodeFile(targetFile.getPath());
					}
					
					if (bitmap != null) {
						postImg();
						tmpFile.delete();
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
		
		sMap.remove(imgUrl);
	}

	/**
	 * The posted task reads the shared bitmap field when it runs, not when it is posted.
	 */
	private void postImg() {
		softCache.put(imgUrl, new SoftReference<Bitmap>(bitmap));
		handler.post(new Runnable() {

			@Override
			public void run() {
				displayer.display(bitmap,imgView);
			}
		});
	}
	
}
