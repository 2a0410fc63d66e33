/*
 * Runs the start-up exchange once for each startUp call: it posts the site URL, uid and version
 * code to the startUpPath endpoint until a usable reply comes. It then spreads the reply's
 * sections into shared preferences and the cover, ad and tail services. No Handler is involved, so
 * results are visible only through those stores.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CDNDataBean;
import com.torvivex.client.bean.CoverDataBean;
import com.torvivex.client.bean.TailDataBean;
import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.bean.UpdateDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class StrartUpService {
	private Context mContext;

	public StrartUpService(Context context) {
		mContext = context;
	}

	public void startUp() {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				// 先清空更新数据
				SharedPreUtil.saveUpdateData(mContext, new UpdateBean());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("cdnkey", "newcdn");
				map.put("url", TorvivexConfig.getWebUrl());
				map.put("uid", TorvivexConfig.getUid());
				map.put("versionCode", String.valueOf(AppInfoUtil.getVersionCode(mContext))); // 加入版本号
				// 请求失败时每10秒重试一次
				while (true) {
					String json = HttpDataUtil.postData(TorvivexConfig.getTorvivexPath("startUpPath"), map);
					// A reply of 10 characters or fewer counts as a failure and waits for the next
					// try. A longer reply that is not valid JSON throws out of call, and no retry
					// follows.
					if (json != null && json.length() > 10) {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject != null) {
							// 给cdn赋值
							try {
								CDNDataBean cdn = (CDNDataBean) JsonUtil.parseJson2Object(jsonObject.getString("cdn"),
										CDNDataBean.class);
								// A CDN value of 6 characters or fewer, such as abcdef, is ignored
								// and the stored one stays.
								if (cdn != null && cdn.getData() != null && cdn.getData().getCdn() != null
										&& cdn.getData().getCdn().length() > 6) {
									SharedPreManager.setData(mContext, "cdn_path", "cdn", cdn.getData().getCdn());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 初始化轮播图
							try {
								CoverDataBean coverBean = (CoverDataBean) JsonUtil.parseJson2Object(
										jsonObject.getString("cover"), CoverDataBean.class);
								// Status "1" inserts the cover directly, and status "0" with at
								// least one entry is downloaded. Any other case changes nothing.
								if (coverBean != null && "1".equals(coverBean.getStatus())) {
									CoverService.getInstance().insertData(coverBean);
								} else if (coverBean != null && "0".equals(coverBean.getStatus())
										&& coverBean.getData() != null && coverBean.getData().size() > 0) {
									CoverService.getInstance().download(coverBean, mContext);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 插入push广告
							try {
								AdListBean pushListBean = (AdListBean) JsonUtil.parseJson2Object(
										jsonObject.getString("push_ad"), AdListBean.class);
								if (pushListBean != null) {
									// Push ads and regular ads go to AdService with different
									// tags: "2" here and "1" below.
									AdService.getInstance().insertData(pushListBean, "2");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 插入广告信息
							try {
								AdListBean listBean = (AdListBean) JsonUtil.parseJson2Object(
										jsonObject.getString("ad"), AdListBean.class);
								if (listBean != null) {
									AdService.getInstance().insertData(listBean, "1");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 检查软件更新
							try {
								UpdateDataBean updateBean = (UpdateDataBean) JsonUtil.parseJson2Object(
										jsonObject.getString("version"), UpdateDataBean.class);
								// The update state ends as saved data when neekUpdate is "true",
								// as "false" otherwise, and as "error" when the section fails, so
								// no update and an unknown state stay apart.
								if (updateBean != null && updateBean.getData() != null
										&& "true".equals(updateBean.getData().getNeekUpdate())) {
									SharedPreUtil.saveUpdateData(mContext, updateBean.getData());
								} else {
									SharedPreManager.setData(mContext, "update", "neekUpdate", "false");
								}
							} catch (Exception e) {
								SharedPreManager.setData(mContext, "update", "neekUpdate", "error");
								e.printStackTrace();
							}

							// 插入尾帖浮动广告
							try {
								TailDataBean tailBean = (TailDataBean) JsonUtil.parseJson2Object(
										jsonObject.getString("tail"), TailDataBean.class);
								// The literal text "null" is rejected along with null and empty.
								if (tailBean != null && tailBean.getData() != null
										&& tailBean.getData().getAdname() != null && !"".equals(tailBean.getData().getAdname()) && !"null".equals(tailBean.getData().getAdname())) {
									TailService.getInstance().insertData(tailBean);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// break follows only a handled reply, so the ten-second sleep runs
							// only after a failed attempt. Without a usable reply the loop never
							// ends.
							break;
						}
					}
					Thread.sleep(10000);
				}
				return 0;
			}

		});
		asyncTask.execute(0);
	}

}
