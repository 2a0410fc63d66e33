/*
 * Loads a list of new threads by POSTing web_url and the stored cookie to the configured
 * new-thread endpoint, then hands a PostsDataBean to a Handler. It is a shared instance whose
 * Context and URLs come from initService, which must run before initData. A null response counts
 * as status "1" and is reported as what 5. Loginsign "0" sends what 6 with the server message. Any
 * other reply becomes what 4, carrying the thread list, an empty subforum list and empty
 * postdatainfo.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.JsonUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RigthService {
private static final RigthService instance = new RigthService();
	
	private Context mContext;
	
	private String web_url; 
	private String thread_url;
	
	public void initService(Context c,String web_url,String thread_url) {
		this.mContext = c;
		this.web_url = web_url;
		this.thread_url = thread_url;
	}
	
	private RigthService() {}

	public static RigthService getInstance() {
		return instance;
	}
	
	public void initData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String newThreadUrl = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "newThreadPath"),TorvivexConfig.getWebType());
				HashMap<String , String> postParams = new HashMap<String, String>();
				postParams.put("url", web_url);
				postParams.put("cookie", CommonUtil.getCookie(mContext));
				
				String newThreadresponse = HttpDataUtil.postData(newThreadUrl, postParams);
				JSONObject threadjsonObject = null;
				// Starting from a non-"0" status sends a missing response into the what 5 branch
				// below.
				String threadstatus = "1";
				if(newThreadresponse!=null)
				{
					threadjsonObject = new JSONObject(newThreadresponse);
					threadstatus = threadjsonObject.getString("status");
				}
				Message msg = handler.obtainMessage();
				if(!"0".equals(threadstatus)) {
					msg.what = 5;
					handler.sendMessage(msg);
					return 0;
				} 
				
				// Reaching this line means the status was "0", which only happens after a response
				// was parsed, so threadjsonObject is set here.
				CommonUtil.saveCookie(mContext, threadjsonObject.getString("cookie"));
				JSONObject threadDataObject = null;
				String nLoginsign = null;
				// At this point both conditions already hold, so the data object and loginsign are
				// always read.
				if(threadjsonObject!=null && "0".equals(threadstatus)){
					threadDataObject = threadjsonObject.getJSONObject("data");
					nLoginsign = threadDataObject.getString("loginsign");
				}
				// Only loginsign "0" ends early here; any other value, "2" included, goes on to
				// build the list.
				if("0".equals(nLoginsign)) {
					String message = threadDataObject.getString("message");
					msg.what = 6;
					msg.obj = message;
					handler.sendMessage(msg);
					return 0;
				} 
				PostsDataBean postsData = new PostsDataBean();
				postsData.setLoginsign(nLoginsign);
				List<Map<String,Object>> thlist = new ArrayList<Map<String,Object>>();
                JSONArray jArray = threadDataObject.getJSONArray("forumlist");
                     for(int i=0;i<jArray.length();i++){
                    	String  threadlistStr  = jArray.getString(i);
                        PostsBean pb = (PostsBean) JsonUtil.parseJson2Object(threadlistStr, PostsBean.class);
                        Map<String,Object> map = new HashMap<String, Object>();
                        // If a post does not parse, it is kept as a map with isClick false and a
                        // null pb, and no database lookup is made.
                        if(pb != null && ForumDBService.queryData(pb.getUrls())!=null){
					        map.put("isClick", true);
				        }else{
					        map.put("isClick", false);
				        }
				        map.put("pb", pb);
				        thlist.add(map);
                     }	       
           
                     List<HomeChildren> subforumlist = new ArrayList<HomeChildren>();
                     postsData.setPostdatainfo("");
                     postsData.setForumlist(thlist);
                     postsData.setSubforumlist(subforumlist);
                     msg.what = 4;
     				 msg.obj = postsData;
                     handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
