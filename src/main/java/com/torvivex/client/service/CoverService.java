package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.CoverDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.io.File;

/**
 * The cover shown after the splash: its data is kept in the forum cache table, its pictures in
 * the app's files.
 */
public class CoverService {
	private static final CoverService instance = new CoverService();

	/**
	 * Set only by getCoverData's worker, and only once every picture exists.
	 */
	private CoverDataBean cover;

	private CoverService() {
	}

	public static CoverService getInstance() {
		return instance;
	}

	public void insertData(CoverDataBean coverBean) {
		ForumDBService.insertData(new CacheBean("cover", JsonUtil.parseObject2Json(coverBean),
				String.valueOf(System.currentTimeMillis()), "cover"));
	}

	/**
	 * Downloads every picture of the cover, then stores its data; a failed picture stores nothing.
	 */
	public void download(CoverDataBean coverBean, Context context) {
		for (AdBean item : coverBean.getData()) {
			// Stops at the first failed picture, so the data is never stored for a cover whose
			// pictures are incomplete. Pictures already fetched stay on disk.
			if (TorvivexDownload.download(item.getImgUrl(), new File(getCoverPicPath(item)), context) == null) {
				return;
			}
		}
		// Stored only after all the pictures are on disk, which is what getCoverData's file check
		// relies on.
		insertData(coverBean);
	}

	public String getCoverPicPath(AdBean item) {
		// The file name is the url's hashCode, so the same url always maps to the same file.
		return FileManager.getTorvivexDataDirPath("/cover") + File.separator + item.getImgUrl().hashCode();
	}

	/**
	 * Forgets the cover found before, then sends 4 when a stored cover has all its pictures, and 5
	 * when there is none; 2 if reading fails.
	 */
	public void getCoverData(final Handler handler, Context context) {
		// Cleared first, so getCover returns null until this lookup finds a cover that is ready.
		cover = null;
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(context, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				CacheBean cache = (CacheBean) ForumDBService.queryData("cover");
				CoverDataBean coverBean = cache == null ? null
						: (CoverDataBean) JsonUtil.parseJson2Object(cache.getJsonData(), CoverDataBean.class);
				// An empty list counts as no cover.
				if (coverBean == null || coverBean.getData() == null || coverBean.getData().isEmpty()) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				for (AdBean item : coverBean.getData()) {
					if (!new File(getCoverPicPath(item)).exists()) {
						handler.sendEmptyMessage(5);
						return 0;
					}
				}
				cover = coverBean;
				handler.sendEmptyMessage(4);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * The cover that getCoverData found ready, or null.
	 */
	public CoverDataBean getCover() {
		return cover;
	}
}
