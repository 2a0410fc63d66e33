/*
 * Fetches one forum page by POSTing to the configured forum display endpoint, then turns the JSON
 * reply into a PostsDataBean for a Handler. initService must run first, because the task reads the
 * stored Context and both URLs. The instance is shared, so a later initService call replaces these
 * values for every caller. The reply is checked in order: no response sends what 2; a status other
 * than "0" sends what 5 with the server's msg; loginsign "0" or "2" sends what 6 or 7 with the
 * message; any other reply yields what 4 with the built data.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostService {

	private static final PostService instance = new PostService();

	private Context mContext;

	/**
	 * p_url becomes the link of the added "all" subforum entry, while c_url is the page URL posted
	 * to the server.
	 */
	private String p_url;
	private String c_url;
	
	public void initService(Context c,String p_url,String c_url) {
		this.mContext = c;
		this.p_url = p_url;
		this.c_url = c_url;
	}
	
	private PostService() {
	}

	public static PostService getInstance() {
		return instance;
	}

	
	public void initData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// The configured path is a MessageFormat pattern, and the web type fills its {0}
				// slot.
				String url = MessageFormat.format(
						TorvivexConfig.getUrlPath(mContext, "forumDisplayPath"),
						TorvivexConfig.getWebType());
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", c_url);
				postParams.put("cookie", CommonUtil.getCookie(mContext));
				String response = HttpDataUtil.postData(url, postParams);
				if (response == null) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				JSONObject jsonObject = new JSONObject(response);
				Message msg = handler.obtainMessage();
				if (!"0".equals(jsonObject.getString("status"))) {
					msg.what = 5;
					msg.obj = jsonObject.getString("msg");
					handler.sendMessage(msg);
					return 0;
				}
				// The server's cookie replaces the stored one before the data is read, so replies
				// that end on a login sign still refresh it.
				CommonUtil.saveCookie(mContext, jsonObject.getString("cookie"));
				JSONObject dataObject = jsonObject.getJSONObject("data");
				String loginsign = dataObject.getString("loginsign");
				// This stays empty on the path that reaches the bean, because message is only
				// assigned in branches that return.
				String message = "";
				if ("0".equals(loginsign)) {
					message = dataObject.getString("message");
					msg.what = 6;
					msg.obj = message;
					handler.sendMessage(msg);
					return 0;
				} else if ("2".equals(loginsign)) {
					message = dataObject.getString("message");
					msg.what = 7;
					msg.obj = message;
					handler.sendMessage(msg);
					return 0;
				}
				PostsDataBean postsData = new PostsDataBean();
				postsData.setLoginsign(loginsign);
				postsData.setMessage(message);
				JSONArray forumlistArr = dataObject.getJSONArray("forumlist");
				JSONArray subforumlistArr = dataObject
						.getJSONArray("subforumlist");
				String postdatainfo = dataObject.getString("postdatainfo");
				PageInfo pageinfo = (PageInfo) JsonUtil.parseJson2Object(
						dataObject.getString("pageinfo"), PageInfo.class);
				List<Map<String, Object>> forumlist = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < forumlistArr.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					String forumlistStr = forumlistArr.getString(i);
					PostsBean pb = (PostsBean) JsonUtil.parseJson2Object(forumlistStr,
							PostsBean.class);
					// A post is flagged isClick true when the local forum database returns a
					// record for its URL, and false otherwise.
					if (ForumDBService.queryData(pb.getUrls()) != null) {
						map.put("isClick", true);
					} else {
						map.put("isClick", false);
					}
					map.put("pb", pb);
					forumlist.add(map);
				}

				List<HomeChildren> subforumlist = new ArrayList<HomeChildren>();
				// With no subforums, the list stays empty. Otherwise an "all" entry linking to
				// p_url goes first, so three subforums give a list of four.
				if (subforumlistArr.length() > 0) {
					HomeChildren hc = new HomeChildren();
					hc.setTitle(mContext.getResources().getString(R.string.all));
					hc.setUrls(p_url);
					subforumlist.add(hc);
					for (int i = 0; i < subforumlistArr.length(); i++) {
						String subforumlistStr = subforumlistArr.getString(i);
						HomeChildren hc1 = (HomeChildren) JsonUtil.parseJson2Object(
								subforumlistStr, HomeChildren.class);
						subforumlist.add(hc1);
					}
				}
				postsData.setPostdatainfo(postdatainfo);
				postsData.setForumlist(forumlist);
				postsData.setSubforumlist(subforumlist);
				postsData.setPageinfo(pageinfo);
				msg.what = 4;
				msg.obj = postsData;
				handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

}
