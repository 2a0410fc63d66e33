/*
 * Posts an empty parameter map to the same getSignInfoPath template that SignService uses, filled
 * with the web type and the app version code. The handler hears back only when no response
 * arrives, as code 2. A returned body is not read and no message follows it.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class StartFortuneService {
	private Context mContext;

	public StartFortuneService(Context context) {
		mContext = context;
	}

	public void getStartInfo(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "getSignInfoPath"),
						TorvivexConfig.getWebType(), AppInfoUtil.getVersionCode(mContext));
				
				// No cookie or url entry is sent here, unlike SignService.getSignInfo.
				String json = HttpDataUtil.postData(urlPath, map);
				if (json == null) {
					handler.sendEmptyMessage(2);
					return 0;
				}

				return 0;
			}

		});

		asyncTask.execute(0);
	}

}
