package com.torvivex.client.manager;

import android.content.Context;

import com.torvivex.client.util.FileUtil;

/**
 * Clears cached data: each folder it is given is deleted with all it holds.
 */
public class DataCleanManager {

	/**
	 * When no folders are given, nothing is deleted.
	 */
	public static void cleanApplicationData(Context context, String... dirs) {
		for (String dir : dirs) {
			FileUtil.deleteFolder(dir);
		}
	}
}
