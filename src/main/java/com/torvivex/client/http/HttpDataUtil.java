/*
 * Builds and runs HTTP requests with Apache HttpClient, or HttpURLConnection in sendData, and
 * returns response bodies as strings or a decoded Bitmap. The methods that fetch through
 * HttpClient each create a fresh client with the timeouts from getHttpParams. They try up to five
 * times, pausing 200 ms after each non-200 status, and read the body only once a 200 arrives.
 * Errors are caught and printed, so callers get null instead of an exception. getHttpGet and
 * getVcodeImageData send the cookie stored by CommonUtil, and getVcodeImageData writes the merged
 * cookie back.
 */
package com.torvivex.client.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.CookieUtils;
import com.torvivex.client.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpDataUtil {
	/**
	 * Length of the char buffer used for each read of a response body: 8192 chars.
	 */
	public static final int BUF_SIZE=1024*8;
	
	/**
	 * Sets 60,000 ms for both connection setup and socket reads; every client from getHttpClient
	 * uses these values.
	 */
	public static BasicHttpParams getHttpParams(){
		BasicHttpParams httpParameters =new BasicHttpParams();
		int timeoutConnection =1000*60;
		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		int timeoutSocket=1000*60;
		HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);
		return httpParameters;
	}
	public static HttpClient getHttpClient(){
		return new DefaultHttpClient(getHttpParams());
	}
	/**
	 * Prepares a GET that carries the stored cookie, the configured site as Referer and the
	 * default user agent; any exception while building it yields null rather than a request.
	 */
	public static HttpGet getHttpGet(String url ,Context ctx){
		HttpGet request = null;
		try{
			request= new HttpGet(new String(url.getBytes("utf-8")));
			  request.setHeader("Cookie",CommonUtil.getCookie(ctx));
	   			request.setHeader("Referer", TorvivexConfig.getWebUrl());
	   			request.setHeader("User-Agent", CommonUtil.getDefaultUserAgent(ctx));
		}catch(Exception e){
			e.printStackTrace();
			request = null;
		}
		return request;
	}
	
	/**
	 * Tries the request up to five times and returns the first response with status 200 or 206. A
	 * failing execute is retried at once, while any other status waits 200 ms first; after five
	 * misses the result is null.
	 */
	public static HttpResponse executeRequest(HttpClient client,HttpUriRequest request){
		for(int i=0;i<5;i++){
			try{
				HttpResponse response=client.execute(request);
				int statusCode =response.getStatusLine().getStatusCode();
				if(statusCode==206||statusCode==200)return response;
				Thread.sleep(200);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Consuming the rest of the entity lets the client release the connection; a response without
	 * an entity throws inside the try, and that is only printed.
	 */
	public static void responseClose(HttpResponse response){
		try{
			if(response!=null){
				response.getEntity().consumeContent();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Aborting cancels the request and its connection; a null request is ignored.
	 */
	public static void requestClose(HttpUriRequest request){
		if(request!=null)request.abort();
	}
	
	  public static String getData(String url){
		  System.out.println("getData->url"+url);
		  String data =null;
		  String str=null;
		  HttpClient client=null;
		  HttpGet request=null;
		  HttpResponse response=null;
		  HttpEntity entity=null;
		  StringBuffer sb=null; 
		  int statusCode =-1;
		  InputStreamReader in=null;
		try{
			  client=getHttpClient();
			  request= new HttpGet(new String(url.getBytes("utf-8")));
			  // Once the five tries are used up, statusCode holds the last status, so the 200
			  // check below leaves data null; an exception from execute skips straight to the
			  // catch.
			  for(int i=0;i<5;i++){
				  response = client.execute(request); 
				  statusCode =response.getStatusLine().getStatusCode();
				  if(statusCode==200)break;
				  Thread.sleep(200);
			  }
			  if (response != null && statusCode ==200) {  
           	   entity=response.getEntity();
           	   sb=new StringBuffer();
           	   in=new InputStreamReader(entity.getContent(),"utf-8");
           	   char[] buffer=new char[BUF_SIZE];
           	   int length=-1;
           	   // Reads in chunks of up to 8192 chars until the end of the stream, always decoding
           	   // as UTF-8.
           	   while((length=in.read(buffer))>0){
           		   sb.append(buffer,0,length);
           	   }
           	   str=sb.toString();
           	   LogUtil.d("getData->data",str);
           	   data =str;
			  }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Only the reader is closed; closing it also closes the entity stream it wraps.
			if(in!=null){
				try {
					in.close();
					in=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}   
		}
	    return data ;   
	 } 
	public static String postData(String url,String str){
		  String data =null;
		  HttpClient client=null;
		  HttpPost request=null;
		  HttpResponse response=null;
		  int statusCode =-1;
		try{
			  client=getHttpClient();
			  request= new HttpPost(new String(url.getBytes("utf-8")));
			    List<NameValuePair> params = new ArrayList<NameValuePair>();  
			    // UrlEncodedFormEntity without a charset encodes as ISO-8859-1, so the text is
			    // first repacked as its UTF-8 bytes read as Latin-1 chars. For example, é becomes
			    // the two chars Ã©, which go out as %C3%A9, the UTF-8 percent-encoding of é.
			    params.add(new BasicNameValuePair("data", new String(str.getBytes("utf-8"), "iso-8859-1")));  
			    request.setEntity(new UrlEncodedFormEntity(params));
			  for(int i=0;i<5;i++){
				  response = client.execute(request);
				  statusCode =response.getStatusLine().getStatusCode();
				  if(statusCode==200)break;
				  Thread.sleep(200);
			  }
			  if (response != null && statusCode ==200) {  
           	   // When the response names no charset, ISO-8859-1 maps each byte to one char; the
           	   // next line's getBytes restores those raw bytes so they can be decoded as UTF-8.
           	   String temp = EntityUtils.toString(response.getEntity(), "iso-8859-1");  
           	   String result = new String(temp.getBytes("iso-8859-1"), "utf-8");  
           	   LogUtil.d("submitData->result=",result);
           	   data =result;
			  }
		}catch(Exception e){
			e.printStackTrace();
		}
	    return data ;   
	 } 
	
	public static String postObject(String url,Object o){
		  String data =null;
		  HttpClient client=null;
		  HttpPost request=null;
		  HttpResponse response=null;
		  int statusCode =-1;
		try{
			  client=getHttpClient();
			  request= new HttpPost(new String(url.getBytes("utf-8")));
				// HttpService.getParams supplies the form pairs, and this entity is encoded as
				// UTF-8 directly, so no Latin-1 repacking is needed.
				List<NameValuePair> params = HttpService.getParams(o);
			    request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			  for(int i=0;i<5;i++){
				  response = client.execute(request);
				  statusCode =response.getStatusLine().getStatusCode();
				  if(statusCode==200)break;
				  Thread.sleep(200);
			  }
			  if (response != null && statusCode ==200) {  
           	   // Same byte round trip as in the string overload of postData.
           	   String temp = EntityUtils.toString(response.getEntity(), "iso-8859-1");  
           	   String result = new String(temp.getBytes("iso-8859-1"), "utf-8");  
           	   LogUtil.d("postData->result=",result); 
           	   data =result;
			  }
		}catch(Exception e){
			e.printStackTrace();
		}
	    return data ;   
	} 
	
	public static String upLoadFile(String urls,String filePath){
		String data =null;
		  HttpClient client=null;
		  HttpPost request=null;
		  HttpResponse response=null;
		  int statusCode =-1;
		try{
			client=getHttpClient();
			  // The URL is used as given, without the UTF-8 repacking the other methods apply.
			  request= new HttpPost(urls);
		      
		      ContentBody cbFile = new FileBody(new File(filePath)); 
		      // The multipart body has three parts: the uid from TorvivexConfig under uid, the
		      // file under log, and its file name under logName.
		      StringBody contentTitle = new StringBody(cbFile.getFilename()); 
		      StringBody uidBody = new StringBody(TorvivexConfig.getUid()); 
		    MultipartEntity reqEntity = new MultipartEntity();
		    reqEntity.addPart("uid", uidBody);
		    reqEntity.addPart("log", cbFile);
		    reqEntity.addPart("logName", contentTitle); 
		    request.setEntity(reqEntity);
			  for(int i=0;i<5;i++){
				  response = client.execute(request);
				  statusCode =response.getStatusLine().getStatusCode();
				  if(statusCode==200)break; 
				  Thread.sleep(200);
			  }
			  if (response != null && statusCode ==200) {  
          	   // The body is returned as UTF-8 text; DataService.uploadLog treats the exact text
          	   // true as success.
          	   data = EntityUtils.toString(response.getEntity(), "utf-8");  
          	   System.out.println("upLoadFile-->result="+data);
			  }
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Posts the text unchanged as UTF-8 bytes over HttpURLConnection, with an 8-second connect
	 * timeout and a single attempt.
	 */
	public static String sendData(String url,String str){
		String data =null;
		  System.out.println("sendData->"+str);
		  BufferedInputStream in=null;
	      HttpURLConnection conn=null;
	      OutputStream o=null;
	      StringBuffer sb=null;
	      int ch =-1;
		try{
			 byte[] requestStringBytes =str.getBytes("utf-8");
		     URL mURL = new URL(url);
	         conn = (HttpURLConnection) mURL.openConnection();
	         conn.setRequestMethod("POST");
	         conn.setConnectTimeout(8000);
	         conn.setDoOutput(true); 
	         conn.setRequestProperty("Charset", "utf-8");          
	         conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	         // Byte count, not char count: the three-char string a=é gives 4.
	         conn.setRequestProperty("Content-Length",""+requestStringBytes.length);
	         conn.setRequestProperty("Connection", "keep-Alive");
	         o = conn.getOutputStream(); 
	         o.write(requestStringBytes);
	         o.flush();
	         o.close();
	         if(conn.getResponseCode() == 200){
               in=new BufferedInputStream(conn.getInputStream());
               sb=new StringBuffer();
          	   // Each byte is appended as a char from 0 to 255, matching ISO-8859-1, so getBytes
          	   // below recovers the exact bytes before decoding them as UTF-8.
          	   while((ch=in.read())!=-1){
          		   sb.append((char)ch);
          	   }
          	   String temp=sb.toString();
          	   String result = new String(temp.getBytes("iso-8859-1"), "utf-8");
          	   data=result;
			 }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(conn!=null){
					conn.disconnect();
				}
				if(o!=null){
					o.close();
				}
				if(in!=null){
					in.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	    return data ;   
	}
	
	  /**
	   * Fetches an image using the caller's Referer and User-Agent plus the stored cookie. On a
	   * 200 it merges new cookies into the stored ones and then decodes the body with
	   * BitmapFactory; it returns null if no 200 arrives or the bytes do not decode as an image.
	   */
	  public static Bitmap getVcodeImageData(Context ctx,String url,String referer,String userAgent){
		  System.out.println("getData->url"+url);
		  Bitmap bitmap=null;
		  HttpClient client=null;
		  HttpGet request=null;
		  HttpResponse response=null;
		  int statusCode =-1;
		  BufferedInputStream in=null;
		  String new_cookie=null;
		  StringBuilder sb;
		try{
			String old_cookie=CommonUtil.getCookie(ctx);
			  client=getHttpClient();
			  request= new HttpGet(new String(url.getBytes("utf-8")));
			  request.setHeader("Referer", referer);
			   request.setHeader("User-Agent", userAgent);
			   request.setHeader("Cookie", old_cookie); 
			  for(int i=0;i<5;i++){
				  response = client.execute(request); 
				  statusCode =response.getStatusLine().getStatusCode();
				  if(statusCode==200)break;
				  Thread.sleep(200);
			  }
			  if (response != null && statusCode ==200) { 
				  sb=new StringBuilder();
				  // The merged string starts with the old cookie and gains each Set-Cookie value
				  // after CookieUtils.subCookie. filterCookie runs over the whole string before it
				  // is saved, and the save comes before decoding, so it still happens if decoding
				  // fails.
				  sb.append(old_cookie);
				  HeaderIterator it=response.headerIterator("Set-Cookie");
				  Header header;
				  while (it.hasNext()) {
					  header=it.nextHeader();
					  sb.append(CookieUtils.subCookie(header.getValue()));
				}
				new_cookie=CookieUtils.filterCookie(sb.toString());
				CommonUtil.saveCookie(ctx, new_cookie);
			   	in=new BufferedInputStream(response.getEntity().getContent());
			   	bitmap=BitmapFactory.decodeStream(in);
			  }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}  
		}
		return bitmap;   
	 } 
	  
	  /**
		 * 获取发送帖子的数据
		 * @param url
		 * @param hashMap
		 * @return
		 */
		public static String postData(String url,HashMap<String, String> hashMap){
			// Sends the map as a UTF-8 form, or with no body when the map is null. It asks for
			// gzip and decodes the reply as UTF-8, inflating it first when the entity's
			// Content-Encoding lists gzip.
			HttpClient client=null;
			HttpUriRequest request =null;
			HttpPost httpPost=null;
			HttpResponse response = null;
			String data=null;
			try {
				System.out.println("postData"+url);
				client=getHttpClient();
				httpPost =new HttpPost(new String(url.getBytes("utf-8")));
				httpPost.addHeader("Accept-Encoding","gzip");
				request=httpPost;
				if(hashMap!=null){
					List<NameValuePair>  params=CommonUtil.constructPostParams(hashMap);
					httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				}
				// Set when any element of the Content-Encoding header is named gzip, ignoring
				// case; without that header the body is read as plain text.
				boolean encodeFlag=false;
				for(int i=0;i<5;i++){
					response = client.execute(httpPost);
					int statusCode=response.getStatusLine().getStatusCode();
					if(statusCode==200)break;
					Thread.sleep(200);
				}
				// The status is read again from the last response; after five non-200 tries data
				// stays null.
				if (response != null && response.getStatusLine().getStatusCode() ==200) {  
	           	    HttpEntity entity=response.getEntity();
	           	    Header h=entity.getContentEncoding();
					if(h!=null){
						HeaderElement[] hes;
						hes=h.getElements();
						for (HeaderElement he : hes) {
							if(he.getName().equalsIgnoreCase("gzip")){
								encodeFlag=true;
							}
						}
					}
					if(encodeFlag)
	           	   {
	           		 StringBuffer  sb=new StringBuffer();
	           		 GZIPInputStream gzip=new GZIPInputStream(entity.getContent());
	           		 InputStreamReader in=new InputStreamReader(gzip,"utf-8");
		           	 char[] buffer=new char[BUF_SIZE];
		           	 int length=-1;
		           	 while((length=in.read(buffer))>-1){
		           		 sb.append(buffer,0,length);
		           	 }
		           	 data =sb.toString();
		           	 System.out.println("postData->Zdata"+data); 
		           	 in.close();
		           	 gzip.close();
	           	   }
					else{
						StringBuffer  sb=new StringBuffer();
			           	InputStreamReader in=new InputStreamReader(entity.getContent(),"utf-8");
			           	char[] buffer=new char[BUF_SIZE];
			           	int length=-1;
			           	while((length=in.read(buffer))>0){
			           		sb.append(buffer,0,length);
			           	}
			           	data =sb.toString();
			           	 System.out.println("postData->data"+data); 
			           	in.close();
					}
				}
					
			} catch ( Exception  e) {
					e.printStackTrace();
			}finally{
				// Both cleanup calls run on success and on failure: the entity is consumed so the
				// connection is released, then the request is aborted. Each one accepts null.
				responseClose(response); 
				requestClose(request);
		}
			return data;
		}
}
