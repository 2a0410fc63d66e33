/*
 * Turns HttpDataUtil responses into objects. The GET and POST helpers parse a non-empty body into
 * the requested class through JsonUtil, and postNewThread reads a nested JSON string from the
 * response's Message field. uploadLog sends each stored log file and deletes the ones the server
 * accepted. The three fetch methods catch every exception and return null.
 */
package com.torvivex.client.http;

import android.content.Context;

import com.torvivex.client.bean.LoginMessageBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class DataService {
	
	/**
	 * 获取发送帖子的结果
	 * @param url
	 * @param hashMap    
	 * @return LoginMessageBean
	 */
	public static  LoginMessageBean postNewThread(String url, HashMap<String, String> hashMap){
		String str;
		LoginMessageBean item=null;
		try {
			str=HttpDataUtil.postData(url, hashMap);
			if(str!=null&&!"".equals(str)){
				JSONObject jsonObject=new JSONObject(str);
				// getString throws a JSONException when Message is absent, and the catch turns
				// that into null; the field's value is itself JSON text, parsed a second time into
				// LoginMessageBean.
				String jsonString=jsonObject.getString("Message");
				if(jsonString!=null&&!"".equals(jsonString)){
					item=(LoginMessageBean) JsonUtil.parseJson2Object(jsonString, LoginMessageBean.class);
				}
				if(item != null){
					return item;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a null or empty body, an empty Message, a null parse result or any exception.
		return null;
	}
	
	/**
	 * 获取数据
	 */
	public static  Object getObjData(String url,Class<?> cls) {
		String str;
		try
		{
			str=HttpDataUtil.getData(url);
			if(str!=null&&!"".equals(str)){
				// The caller casts the result to the class passed as cls.
				return JsonUtil.parseJson2Object(str, cls);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取数据
	 */
	public static  Object postData(String url,Class<?> cls,HashMap<String, String> hashMap) {
		String str;
		try
		{
			// The map overload sends a UTF-8 form and inflates a gzip reply before it is parsed
			// here.
			str=HttpDataUtil.postData(url,hashMap);
			if(str!=null&&!"".equals(str)){
				return JsonUtil.parseJson2Object(str, cls);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 上传错误日志
	 */
	public static void uploadLog(final Context c){
		AsyncTaskWithoutHandler task=new AsyncTaskWithoutHandler(c);  
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			public Integer call(UserTask<Integer, Void, Integer> task,Integer[] params) throws Exception {//@param params The parameters of the task. 
				// Logs sit under torvivex/log in the app's data directory; a missing or empty
				// directory ends the task with 0.
				String log_path=c.getApplicationInfo().dataDir+"/torvivex/log";
				File file=new File(log_path);
				if(!file.exists()){
					return 0;
				}
				File[] files=file.listFiles();
				if(files==null||files.length<1){
					return 0;
				}
				String result;
				for(File f:files){    
					result=HttpDataUtil.upLoadFile(TorvivexConfig.getTorvivexPath("uploadLogPath"), f.getPath());
					// A file is deleted only when the reply is exactly true, so files whose upload
					// failed stay in place.
					if(result!=null&&"true".equals(result)){
						f.delete();
					}
				}
				return 0;
			}  
		}); 
		task.execute(0);//@param params The parameters of the task. 
	}
}
