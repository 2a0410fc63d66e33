package com.torvivex.client.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files: the torvivex folder on external storage, and the app's own files
 * folder. The Application hands it its context at start.
 */
public class FileManager {
	private static Context mContext;

	/**
	 * Must run before getTorvivexDataDirPath, which needs this context.
	 */
	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The folder sub (such as "/pic") under the torvivex folder on external storage, created when
	 * missing.
	 */
	public static String getTorvivexSDDirPath(String sub) {
		// sub is appended directly, so it needs its leading slash: "/pic" gives torvivex/pic.
		return mkdirs(new File(Environment.getExternalStorageDirectory(), "torvivex" + sub));
	}

	public static String getTorvivexSDFilePath(String sub, String name) {
		return getTorvivexSDDirPath(sub) + File.separator + name;
	}

	public static String getTorvivexDataDirPath(String sub) {
		return mkdirs(new File(mContext.getFilesDir(), sub));
	}

	private static String mkdirs(File dir) {
		if (!dir.exists()) {
			// The result of mkdirs is not checked; the path is returned either way.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
