package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.SearchInfoDataBean;
import com.torvivex.client.bean.SearchResultBean;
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
 * Searches the forum's threads. getData fetches what a search needs (4 with the
 * SearchInfoDataBean, 5 when there is none); searchData sends 7 with a SearchResultBean, 8 when
 * the server refuses, 2 when there is no reply.
 */
public class SearchService {
	/**
	 * Used by the tasks to read and save the cookie and to look up the url paths.
	 */
	private Context mContext;

	public SearchService(Context context) {
		mContext = context;
	}

	public void getData(final Handler handler) {
		// No handler is given to the task, so fetching the search info does not show the loading
		// view.
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext);
		// This task has no handler, so if the call throws (a reply that is not JSON, say) the
		// handler gets no message at all.
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", TorvivexConfig.getWebUrl());
				map.put("cookie", CommonUtil.getCookie(mContext));
				String json = HttpDataUtil.postData(getPath("searchInfoPath"), map);
				// No reply and a refused reply both send 5, whereas searchData sends 2 for no
				// reply.
				JSONObject jsonObject = json == null ? null : new JSONObject(json);
				if (jsonObject == null || !"0".equals(jsonObject.getString("status"))) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				// The reply's cookie replaces the saved one only when the status is "0".
				CommonUtil.saveCookie(mContext, jsonObject.getString("cookie"));
				Message msg = handler.obtainMessage(4);
				// Only the "data" field is parsed; if it does not fit the bean, obj is null.
				msg.obj = JsonUtil.parseJson2Object(jsonObject.getString("data"), SearchInfoDataBean.class);
				handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Searches from the first page.
	 */
	public void searchData(Handler handler, SearchInfoDataBean info, String keyword) {
		searchData(handler, info, keyword, null);
	}

	/**
	 * Searches the page that follows the given page info, or the first page when it is null.
	 */
	public void searchData(final Handler handler, final SearchInfoDataBean info, final String keyword,
			final PageInfo after) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", TorvivexConfig.getWebUrl());
				map.put("cookie", CommonUtil.getCookie(mContext));
				// Without search info the formhash goes out empty.
				map.put("formhash", info == null ? "" : info.getFormhash());
				map.put("srchtxt", keyword);
				// The first page is 1, and after page "3" comes 4. A page that is not a number
				// makes parseInt throw, and the task then sends 2.
				map.put("page", String.valueOf(after == null ? 1 : Integer.parseInt(after.getPage()) + 1));
				String json = HttpDataUtil.postData(getPath("searchPath"), map);
				if (json == null) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				JSONObject jsonObject = new JSONObject(json);
				if (!"0".equals(jsonObject.getString("status"))) {
					handler.sendEmptyMessage(8);
					return 0;
				}
				CommonUtil.saveCookie(mContext, jsonObject.getString("cookie"));
				Message msg = handler.obtainMessage(7);
				// Unlike getData, the whole reply is parsed into the result bean.
				msg.obj = JsonUtil.parseJson2Object(json, SearchResultBean.class);
				handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	private String getPath(String key) {
		// Puts the web type into the {0} of the configured path.
		return MessageFormat.format(TorvivexConfig.getUrlPath(mContext, key), TorvivexConfig.getWebType());
	}
}
