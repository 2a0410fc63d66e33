/*
 * Runs each sign-in request inside an AsyncTaskWithHandler callback and reports every outcome to
 * the caller's Handler as a numeric message code, with any payload in obj. getSignInfo reads the
 * current state and, depending on the plugin id, hands back a SignPostParamBean carrying the post
 * URL and charset (code 4) or a bare post URL (code 17); postSignInfo and postLJSignInfo take
 * those values as their parameters. Every method sends the stored cookie and replaces it with the
 * response cookie once status is "0"; code 2 always means no response came back and 5 means status
 * was not "0".
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.SignPostParamBean;
import com.torvivex.client.bean.SignQdMsgListBean;
import com.torvivex.client.bean.SignQdMsgtBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.JsonUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SignService {
	private Context mContext;

	public SignService(Context context) {
		mContext = context;
	}

	/**
	 * Fetches sign-in state. Codes sent: 2 when there is no response or the post parameters don't
	 * parse, 5 when status is not "0", 6 when sign-in is unavailable (obj holds the server
	 * message), 7 when not logged in, 16 with the plugin id, 8 with the joined notice text, 9 when
	 * already signed in, 4 with a SignPostParamBean, and 17 with the post URL.
	 */
	public void getSignInfo(final Handler handler) {
		// The callback does all the work once execute(0) starts it. It always returns 0, so
		// outcomes reach the caller only as handler messages.
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				// The url entry names the site being queried. The request itself goes to the
				// getSignInfoPath template, filled with the web type and the app version code.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", TorvivexConfig.getWebUrl());
				map.put("cookie", CommonUtil.getCookie(mContext));
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "getSignInfoPath"),
						TorvivexConfig.getWebType(), AppInfoUtil.getVersionCode(mContext));
				String json = HttpDataUtil.postData(urlPath, map);
				if (json == null) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				// A body that is not JSON, or that lacks status, cookie or data, makes these calls
				// throw out of call through its throws clause.
				JSONObject jsonObject = new JSONObject(json);
				String status = jsonObject.getString("status");
				// msg carries the final outcome. The extra sends below obtain fresh Messages,
				// because one Message cannot be sent twice.
				Message msg = handler.obtainMessage();
				if(!"0".equals(status)){
					msg.what = 5;
					handler.sendMessage(msg);
					return 0;
				}
				// The cookie is saved only after status "0", so a failed call leaves the stored
				// cookie unchanged.
				CommonUtil.saveCookie(mContext, jsonObject.getString("cookie"));
				JSONObject subObject = jsonObject.getJSONObject("data");
				// 登录状态: 2 未登录, 0 签到不可用, 其他 可签到
				String loginsign = subObject.getString("loginsign");
				if (loginsign.equals("2")) {
					msg.what = 7;
					handler.sendMessage(msg);
				} else if (loginsign.equals("0")) {
					String message = subObject.getString("message");
					msg.obj = message;
					msg.what = 6;
					handler.sendMessage(msg);
				} else {
					String pluginid = subObject.getString("pluginid");
					
					// Code 16 is sent before the notice text and the outcome, so the plugin id
					// reaches the handler ahead of them.
					Message hidmsg = handler.obtainMessage();
					hidmsg.obj = pluginid;
					hidmsg.what = 16;
					handler.sendMessage(hidmsg);
					
					// 将qdmsgt数组包装成对象再解析
					String mainmsgJson = subObject.getString("qdmsgt");
					// Wrapping gives the bare array the qdmsgt field that SignQdMsgListBean is
					// parsed from. With two notices a and b, the text sent is "a\nb\n", and each
					// notice ends in a newline.
					SignQdMsgListBean mainlistbean = (SignQdMsgListBean) JsonUtil.parseJson2Object(
							"{\"qdmsgt\":" + mainmsgJson + "}", SignQdMsgListBean.class);
					if (mainlistbean != null && !"".equals(mainlistbean.toString())) {
						Message qdmsgt = handler.obtainMessage();
						List<SignQdMsgtBean> qdMsglists = mainlistbean.getQdMsgt();
						StringBuilder sbMsg = new StringBuilder();
						for (int i = 0; i < qdMsglists.size(); i++) {
							sbMsg.append(qdMsglists.get(i).getQdmsg() + "\n");
						}
						qdmsgt.obj = sbMsg.toString();
						qdmsgt.what = 8;
						handler.sendMessage(qdmsgt);
					}
					String hadsignin = subObject.getString("hadsignin");
					// A hadsignin of "1" stops here with code 9; postUrl, webcharset and postParam
					// are read only when signing is still possible.
					if (hadsignin != null && "1".equals(hadsignin)) {
						Message signerror = handler.obtainMessage();
						signerror.what = 9;
						handler.sendMessage(signerror);
					} else {
						String postUrl = subObject.getString("postUrl");
						String webcharset = subObject.getString("webcharset");
						
						// Only these two plugin ids produce an outcome. For any other id the
						// handler gets code 16, and possibly 8, but nothing after them.
						if("dsu_paulsign".equals(pluginid)) {
							String paramJSon = subObject.getString("postParam");
							SignPostParamBean paramBean = (SignPostParamBean) JsonUtil.parseJson2Object(paramJSon,
									SignPostParamBean.class);
							if (paramBean != null && !"".equals(paramBean.toString())) {
								// The post URL and charset come from data rather than from
								// postParam, so they are copied onto the bean before it is handed
								// over.
								paramBean.setPostUrl(postUrl);
								paramBean.setWebcharset(webcharset);
								msg.obj = paramBean;
								msg.what = 4;
								handler.sendMessage(msg);
							} else {
								// A postParam that does not parse is reported with the same code 2
								// as a missing response.
								handler.sendEmptyMessage(2);
							}
						} else if ("ljdaka".equals(pluginid)){
							
							msg.obj = postUrl;
							msg.what = 17;
							handler.sendMessage(msg);
							
						}
						
					}

				}
				return 0;
			}

		});

		asyncTask.execute(0);
	}

	/**
	 * Submits the sign-in form: url holds the post target and the other entries are form fields,
	 * while the request goes to the doSignInPath template. Codes are 2 for no response, 5 for a
	 * status other than "0", 6 with messageText when success is "0" and 4 when it is "1". Any
	 * other success value sends nothing.
	 */
	public void postSignInfo(final Handler handler, final String postUrl, final String formhash, final String qdxq,
			final String qdmode, final String todaysay, final String fastreply, final String webcharset) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", postUrl);
				map.put("cookie", CommonUtil.getCookie(mContext));

				map.put("formhash", formhash);
				map.put("qdxq", qdxq);
				map.put("qdmode", qdmode);
				map.put("todaysay", todaysay);
				map.put("fastreply", fastreply);
				map.put("webcharset", webcharset);

				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "doSignInPath"),
						TorvivexConfig.getWebType(), AppInfoUtil.getVersionCode(mContext));
				
				String json = HttpDataUtil.postData(urlPath, map);
				if (json == null) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				JSONObject jsonObject = new JSONObject(json);
				String status = jsonObject.getString("status");
				Message msg = handler.obtainMessage();
				if(!"0".equals(status)){
					msg.what = 5;
					handler.sendMessage(msg);
					return 0;
				}
				CommonUtil.saveCookie(mContext, jsonObject.getString("cookie"));
				JSONObject subObject = jsonObject.getJSONObject("data");
				String success = subObject.getString("success");
				// Code 4 here carries no obj, unlike code 4 from getSignInfo, so the code's
				// meaning depends on which method sent it.
				if ("0".equals(success)) {
					msg.what = 6;
					msg.obj = subObject.getString("messageText");
					handler.sendMessage(msg);
				} else if ("1".equals(success)) {
					msg.what = 4;
					handler.sendMessage(msg);
				}
				return 0;
			}

		});

		asyncTask.execute(0);
	}
	
	/**
	 * Handles the request and reply the same way as postSignInfo, but sends only url and cookie,
	 * matching the bare post URL that getSignInfo reports with code 17.
	 */
	public void postLJSignInfo(final Handler handler, final String postUrl) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", postUrl);
				map.put("cookie", CommonUtil.getCookie(mContext));

				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "doSignInPath"),
						TorvivexConfig.getWebType(), AppInfoUtil.getVersionCode(mContext));
				
				String json = HttpDataUtil.postData(urlPath, map);
				if (json == null) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				JSONObject jsonObject = new JSONObject(json);
				String status = jsonObject.getString("status");
				Message msg = handler.obtainMessage();
				if(!"0".equals(status)){
					msg.what = 5;
					handler.sendMessage(msg);
					return 0;
				}
				CommonUtil.saveCookie(mContext, jsonObject.getString("cookie"));
				JSONObject subObject = jsonObject.getJSONObject("data");
				String success = subObject.getString("success");
				if ("0".equals(success)) {
					msg.what = 6;
					msg.obj = subObject.getString("messageText");
					handler.sendMessage(msg);
				} else if ("1".equals(success)) {
					msg.what = 4;
					handler.sendMessage(msg);
				}
				return 0;
			}

		});

		asyncTask.execute(0);
	}
	
}
