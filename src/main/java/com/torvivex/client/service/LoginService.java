/*
 * Runs a login inside an AsyncTaskWithHandler callback and reports the outcome through the
 * caller's handler as a message code. It posts the user name, password and saved cookie to the
 * login path formatted with the web type, then checks the reply's status, then data.success, and
 * only when both pass stores the cookie and the login data.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.LoginData;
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
 * Logs in with a user name and password. Sends 4 once the cookie and the login are saved, 6 with
 * the server's message when it refuses them, 5 for a bad status and 2 when there is no reply.
 */
public class LoginService {
	private Context mContext;

	public LoginService(Context context) {
		mContext = context;
	}

	public void login(final Handler handler, final String userName, final String password) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userName", userName);
				map.put("password", password);
				map.put("cookie", CommonUtil.getCookie(mContext));
				// getUrlPath prefers the saved cdn over the server; MessageFormat then fills the
				// path's placeholders with the web type.
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "loginPath"),
						TorvivexConfig.getWebType());
				String json = HttpDataUtil.postData(urlPath, map);
				if (json == null) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				JSONObject jsonObject = new JSONObject(json);
				// status is compared as a string, so only "0" passes; a missing key makes
				// getString throw a JSONException out of call.
				if (!"0".equals(jsonObject.getString("status"))) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				JSONObject data = jsonObject.getJSONObject("data");
				if (!"1".equals(data.getString("success"))) {
					Message msg = handler.obtainMessage(6);
					msg.obj = data.getString("message");
					handler.sendMessage(msg);
					return 0;
				}
				// The cookie comes from the top-level object, not from data, and is saved so the
				// next login call sends it back.
				CommonUtil.saveCookie(mContext, jsonObject.getString("cookie"));
				// data is turned back into JSON text and parsed into a LoginData before it is
				// saved.
				CommonUtil.saveLoginInfo(mContext, (LoginData) JsonUtil.parseJson2Object(data.toString(), LoginData.class));
				handler.sendEmptyMessage(4);
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
