/*
 * Asks the configured QQ login endpoint whether the given cookie and URL belong to a bound
 * account, and signals the outcome to a Handler. Each instance keeps only the Context it was built
 * with. Several cases send nothing: a null or empty reply, a parsed state without data or bind
 * sign, and a blank bind sign. Callers therefore cannot expect a message for every call.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.QqLoginBean;
import com.torvivex.client.bean.QqLoginStateBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.JsonUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class QqLoginService {

	private Context mContext;

	public QqLoginService(Context c) {
		this.mContext = c;
	}

	public void getLoginState(final Handler handler, final String cookie,
			final String url) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("cookie", cookie);
				postParams.put("url", url);
				String loginUrl = MessageFormat.format(
						TorvivexConfig.getUrlPath(mContext, "qqLoginPath"),
						TorvivexConfig.getWebType());
				String response = HttpDataUtil.postData(loginUrl, postParams);
				Log.i("qqlogin", String.valueOf(response));
				if (response == null || "".equals(response)) {
					return 0;
				}
				QqLoginStateBean qqLoginState = (QqLoginStateBean) JsonUtil
						.parseJson2Object(response, QqLoginStateBean.class);
				if (qqLoginState != null && qqLoginState.getData() != null
						&& qqLoginState.getData().getBindSign() != null) {
					QqLoginBean loginBean = qqLoginState.getData();
					// The literal string "null" counts as a blank sign and ends the task without a
					// message.
					if ("".equals(loginBean.getBindSign())
							|| "null".equals(loginBean.getBindSign())) {
						return 0;
					}
					// A "1" in either field sends what 3 before the user space URL is checked.
					if ("1".equals(loginBean.getBindSign())
							|| "1".equals(loginBean.getBindsignIndex())) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
						return 0;
					}

					// An empty user space URL sends what 2, and the stored login info is left
					// unchanged.
					if ("".equals(loginBean.getUserSpaceUrl())) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
						return 0;
					}
					// Success updates the stored login info with the user space URL and marks it
					// successful. What 4 then carries the bind sign.
					LoginData loginData = CommonUtil
							.getLoginInfo(mContext);
					loginData.setUserSpaceUrl(loginBean.getUserSpaceUrl());
					loginData.setSuccess("1");
					CommonUtil.saveLoginInfo(
							mContext, loginData);
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = loginBean.getBindSign();
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
