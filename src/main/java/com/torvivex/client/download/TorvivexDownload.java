/*
 * Fetches an HTTP resource into a local file through HttpDataUtil. The simple overload copies the
 * whole body into the file. The options overload first sends a GET to learn the content length,
 * and returns at once if the file already has that size. It resumes a partial file of at least 100
 * KB with a Range request, and otherwise writes the first response body from the start. The
 * listener hears of the start, progress, completion or failure, and every request and response is
 * closed in finally.
 */
package com.torvivex.client.download;

import android.content.Context;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载
 */
public class TorvivexDownload {

	public static File download(String path, File file, Context context) {
		HttpGet request = null;
		HttpResponse response = null;
		try {
			HttpClient httpClient = HttpDataUtil.getHttpClient();
			request = HttpDataUtil.getHttpGet(path, context);
			response = HttpDataUtil.executeRequest(httpClient, request);
			if (response != null) {
				// With null options no progress is reported; the file is returned whenever the
				// copy ends without an exception.
				if (writeFile(path, file, response, 0, null)) {
					return file;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			HttpDataUtil.responseClose(response);
			HttpDataUtil.requestClose(request);
			System.gc();
		}
		return null;
	}
	/**
	 * 下载
	 * @param options  下载参数
	 * @return 文件
	 */
	public static File download(DownloadOptions options){
		HttpGet firstRequest = null;
		HttpResponse firstResponse = null;
		HttpGet request = null;
		HttpResponse response = null;
		// This call sits outside the try, so an exception from the listener reaches the caller.
		options.getDownloadListener().onDownloadStarted(options.getUri());//下载开始
		try {
			File file=new File(options.getFPath());//下载文件路径
			HttpClient httpClient = HttpDataUtil.getHttpClient();
			firstRequest = HttpDataUtil.getHttpGet(options.getUri(), options.getContext());
			//初次执行下载
			firstResponse = HttpDataUtil.executeRequest(httpClient, firstRequest);
			if (firstResponse != null) {
				// Apache HttpClient gives -1 for an unknown length, so unknown and empty bodies
				// are both treated as failures.
				long fLength = firstResponse.getEntity().getContentLength();
				options.setfLength(fLength);
				if (fLength < 1) {
					options.getDownloadListener().onDownloadFailed(options.getUri(), null);//下载失败
					return null;
				} else {
					//判断完整性
					if (file.exists() && file.length() == fLength) {
						options.getDownloadListener().onDownloadComplete(options.getUri(),file);//下载成功(存在并且大小相等)
						return file;// 文件完整
					}
					// 继续下载
					if (file.exists()&& file.length() > 0&& fLength >= 1024*100) { //已有部分文件且文件不小于100k时断点续传
						long sPos = file.length(); // 起始位置
						long ePos = fLength - 1; // 结束位置
						// 设置Range
						HttpClient rangeClient = HttpDataUtil.getHttpClient();
						request = HttpDataUtil.getHttpGet(options.getUri(), options.getContext());
						request.setHeader("Range", "bytes=" + sPos + "-" + ePos);//断点续传
						response = HttpDataUtil.executeRequest(rangeClient, request);
						// Only a 206 answer holds the asked part; a server that ignores Range
						// answers 200 with the whole file, which the full download below writes.
						if (response != null && response.getStatusLine().getStatusCode() == 206) {
							options.getDownloadListener().onDownloadSize(options.getUri(), fLength,sPos);//初始回调
							// Seeks to sPos and writes the rest after the bytes already on disk.
							if (writeFile(options.getUri(), options.getFPath(), response, sPos, fLength, options)) {
								if (file.length() == fLength) { // 完整性校验
									options.getDownloadListener().onDownloadComplete(options.getUri(), file);
									return file;
								}
							}
							// A Range response with a null body reaches here; a null or 200
							// response falls through to the full download below.
							options.getDownloadListener().onDownloadFailed(options.getUri(), null);
							return null;
						}
					}
					// The body of the first response has not been read yet, so it still holds the
					// whole file. FileOutputStream truncates, so any existing content is replaced.
					if (writeFile(options.getUri(), file, firstResponse, fLength,options)) {
						// This catches a stream that ended early without an error.
						if (file.length() == fLength) { // 完整性校验
							options.getDownloadListener().onDownloadComplete(options.getUri(), file);
							return file;//下载完成
						}
					}
					options.getDownloadListener().onDownloadFailed(options.getUri(), null);//下载失败
					return null;
				}
			}else{
				options.getDownloadListener().onDownloadFailed(options.getUri(), null);//文件下载失败
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			HttpDataUtil.responseClose(firstResponse);
			HttpDataUtil.requestClose(firstRequest);
			HttpDataUtil.responseClose(response);
			HttpDataUtil.requestClose(request);
			System.gc();
		}
		// Reached only after an exception, which may come from a listener call made inside the
		// try, so a failure can follow an earlier callback.
		options.getDownloadListener().onDownloadFailed(options.getUri(), null);
		return null;
	}
	
	/**
	 * 保存网络数据
	 * 
	 * @param file 本地文件路径
	 * @param response
	 * @return
	 */
	public static boolean writeFile(String path, File file,
			HttpResponse response, long fLength, DownloadOptions options) {
		BufferedInputStream bi = null;
		FileOutputStream fb = null;
		try {
			bi = new BufferedInputStream(response.getEntity().getContent()); // 获取请求内容
			// Opening without append truncates the file to zero first.
			fb = new FileOutputStream(file);//创建写文件流
			byte[] buffer = new byte[HttpDataUtil.BUF_SIZE];
			//缓存
			int len = -1;
			while ((len = bi.read(buffer)) != -1) {
				fb.write(buffer, 0, len);
				fb.flush();
				if(options!=null){
					// Progress reports the bytes written so far against the total fLength.
					options.getDownloadListener().onDownloadSize(path, fLength,
							file.length());
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			//释放流
			FileUtil.fopStreamClose(fb);
			FileUtil.ipStreamClose(bi);
		}
		return false;
	}

	/**
	 * 保存网络数据
	 * 
	 * @param file 本地文件路径
	 * @param response
	 * @return
	 */
	public static boolean writeFile(String path, String file,
			HttpResponse response, long filePointer, long fLength, DownloadOptions options) {
		RandomAccessFile raf = null;
		BufferedInputStream bi = null;
		try {
			// In "rwd" mode every write of file content goes to storage synchronously.
			raf = new RandomAccessFile(file, "rwd");
			raf.seek(filePointer);// 移动文件指针
			bi = new BufferedInputStream(response.getEntity().getContent()); // 获取请求内容
			byte[] buffer = new byte[HttpDataUtil.BUF_SIZE];
			// 缓存
			int len = -1;
			while ((len = bi.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				if(options!=null){
					options.getDownloadListener().onDownloadSize(path, fLength,
							raf.length());
				}
			}
			//关闭写入流
			raf.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.ipStreamClose(bi);
			FileUtil.raFileClose(raf);
		}
		return false;
	}
}
