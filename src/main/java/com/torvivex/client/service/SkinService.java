/*
 * Downloads a theme archive for a theme name into a /theme folder under FileManager's path and
 * reports the result to a Handler. It sends code 4 when the download returns a file and 6 when it
 * returns null, with the theme name as obj in both cases.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.io.File;

public class SkinService {
	private Context mContext;

	public SkinService(Context context) {
		mContext = context;
	}

	public void loadPic(final Handler handler, final String themeName) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				String url = TorvivexConfig.getTorvivexPath("themePath");
				// For theme "blue" the URL is the themePath value followed by
				// vip_1090_blue_android.zip, and the file is saved as blue.zip.
				url = url + "vip_1090_" + themeName + "_android.zip";
				System.out.println("skinService url = " + url);
				if (url != null && !"".equals(url)) {
					File file = new File(FileManager
							.getTorvivexSDFilePath("/theme", themeName + ".zip"));
					// mkdirs creates the theme folder on first use so the download has a place to
					// write.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					File savefile = TorvivexDownload.download(url, file, mContext);
					System.out.println("skinService file = " + (savefile != null ? savefile.getAbsolutePath() : null));
					Message msg = new Message();
					msg.obj = themeName;
					if (savefile != null) {
						msg.what = 4;
					} else {
						msg.what = 6;
					}
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(5);
				}
				return 0;
			}
		});
		asyncTask.execute(0);

	}

}
