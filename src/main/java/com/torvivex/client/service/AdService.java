package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.HashMap;

/**
 * Ads from the start-up reply, kept in the forum cache table by type ("1" ads, "2" push ads), and
 * the count of their clicks.
 */
public class AdService {
	private static final AdService instance = new AdService();

	private Context mContext;

	private AdService() {
	}

	public static AdService getInstance() {
		return instance;
	}

	public void initService(Context context) {
		// Must be called before postAdCount, which builds its task with this context.
		mContext = context;
	}

	public void insertData(AdListBean listBean, String type) {
		// The key is "ad_" plus the type, e.g. "ad_1"; the stored time is the insert time in
		// milliseconds.
		ForumDBService.insertData(new CacheBean("ad_" + type, JsonUtil.parseObject2Json(listBean),
				String.valueOf(System.currentTimeMillis()), "ad"));
	}

	/**
	 * Hands the stored ads of the type to the callback (null when there are none): at once when
	 * runNow is set, else on the handler's thread.
	 */
	public void showAdData(Handler handler, boolean runNow, String type, final AdDataCallback callback) {
		// The query always runs on the calling thread; only the callback is posted.
		CacheBean cache = (CacheBean) ForumDBService.queryData("ad_" + type);
		final AdListBean listBean = cache == null ? null
				: (AdListBean) JsonUtil.parseJson2Object(cache.getJsonData(), AdListBean.class);
		if (runNow) {
			callback.getAdData(listBean);
		} else {
			// handler is used only when runNow is false, so it may be null when runNow is set.
			handler.post(new Runnable() {
				public void run() {
					callback.getAdData(listBean);
				}
			});
		}
	}

	/**
	 * Tells the server that the ad was clicked.
	 */
	public void postAdCount(final String adID) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("adID", adID);
				map.put("uid", TorvivexConfig.getUid());
				HttpDataUtil.postData(TorvivexConfig.getTorvivexPath("adCountPath"), map);
				// The server's reply is not read.
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	public interface AdDataCallback {
		public void getAdData(AdListBean adListBean);
	}
}
