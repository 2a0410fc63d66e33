/*
 * Clears cached data on a background task. It empties the local forum database and cleans the
 * application data, passing the pic, pho and tmp directories resolved by FileManager. The callback
 * sends no message itself, and the task is built with the caller's Handler. Each instance keeps
 * only the Context it was created with.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.manager.DataCleanManager;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

public class SetUpService {

	private Context mContext;

	public SetUpService(Context c) {
		this.mContext = c;
	}

	public void clearCache(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				ForumDBService.delete();
				DataCleanManager.cleanApplicationData(
						mContext,
						FileManager.getTorvivexSDDirPath("/pic"),
						FileManager.getTorvivexSDDirPath("/pho"),
						FileManager.getTorvivexSDDirPath("/tmp"));
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
