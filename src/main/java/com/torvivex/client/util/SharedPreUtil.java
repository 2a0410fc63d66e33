/*
 * Both values are strings kept through SharedPreManager: "visited" in "torvivex_app", and three
 * update fields in "update".
 */
package com.torvivex.client.util;

import android.content.Context;

import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.manager.SharedPreManager;

/**
 * Saved state of the start: whether the app was opened before, and the update data.
 */
public class SharedPreUtil {

	public static boolean isFirstVisit(Context context) {
		// Any saved value counts as visited; only a missing one means a first visit.
		return SharedPreManager.getData(context, "torvivex_app", "visited") == null;
	}

	public static void setFirstVisit(Context context) {
		SharedPreManager.setData(context, "torvivex_app", "visited", "true");
	}

	public static void saveUpdateData(Context context, UpdateBean update) {
		// The three fields are written separately, so update must not be null.
		SharedPreManager.setData(context, "update", "neekUpdate", update.getNeekUpdate());
		SharedPreManager.setData(context, "update", "versionName", update.getVersionName());
		SharedPreManager.setData(context, "update", "downloadUrl", update.getDownloadUrl());
	}
}
