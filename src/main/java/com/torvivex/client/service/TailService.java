package com.torvivex.client.service;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.TailDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.util.JsonUtil;

/**
 * Keeps the floating tail ad of the start-up reply in the forum cache table.
 */
public class TailService {
	/**
	 * Created eagerly; the service keeps no state.
	 */
	private static final TailService instance = new TailService();

	private TailService() {
	}

	public static TailService getInstance() {
		return instance;
	}

	public void insertData(TailDataBean tailBean) {
		// Stored as JSON, with the current time in milliseconds as a string.
		ForumDBService.insertData(new CacheBean("tail", JsonUtil.parseObject2Json(tailBean),
				String.valueOf(System.currentTimeMillis()), "tail"));
	}
}
