/*
 * Runs the profile request on an AsyncTaskWithHandler, so the handler gets 1 first and 3 last, and
 * the outcome message comes between them from the same background thread. The request posts the
 * space url and the saved cookie to the configured "userInfoPath". A JSON error or a missing key
 * throws inside the call, and the task then reports 2 instead of the outcome.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.UserBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.JsonUtil;

import java.text.MessageFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches a user's profile by space url (empty: the logged-in user). Sends 4 with a UserBean, 6
 * with the server's hint when nobody is logged in, 7 with the server's message on an error, 2
 * when there is no reply.
 */
public class UserInfoService {

	public void getData(final Handler handler, final Context context, final String userSpaceUrl) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(context, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				// Null is sent as an empty url, which asks for the logged-in user.
				map.put("url", userSpaceUrl == null ? "" : userSpaceUrl);
				map.put("cookie", CommonUtil.getCookie(context));
				// MessageFormat fills the placeholders of the configured path with the web type.
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(context, "userInfoPath"),
						TorvivexConfig.getWebType());
				String json = HttpDataUtil.postData(urlPath, map);
				if (json == null) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				JSONObject jsonObject = new JSONObject(json);
				// One message is obtained before the branches; each branch sets its own what and
				// obj, and it is sent once.
				Message msg = handler.obtainMessage();
				if (!"0".equals(jsonObject.getString("status"))) {
					msg.what = 7;
					msg.obj = jsonObject.getString("msg");
					handler.sendMessage(msg);
					return 0;
				}
				// The server's cookie replaces the saved one only on status "0", before data is
				// read.
				CommonUtil.saveCookie(context, jsonObject.getString("cookie"));
				JSONObject data = jsonObject.getJSONObject("data");
				// 登录状态: 2 未登录
				if ("2".equals(data.getString("loginsign"))) {
					msg.what = 6;
					msg.obj = data.getString("message");
				} else {
					msg.what = 4;
					msg.obj = JsonUtil.parseJson2Object(data.getString("user"), UserBean.class);
				}
				handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
