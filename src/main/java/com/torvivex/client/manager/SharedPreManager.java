package com.torvivex.client.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the app's named preference files.
 */
public class SharedPreManager {

	private static SharedPreferences get(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, so the value is stored by the time this returns.
	 */
	public static void setData(Context context, String file, String key, String value) {
		get(context, file).edit().putString(key, value).commit();
	}

	public static void setData(Context context, String file, String key, int value) {
		get(context, file).edit().putInt(key, value).commit();
	}

	/**
	 * Null when nothing is saved under key.
	 */
	public static String getData(Context context, String file, String key) {
		return get(context, file).getString(key, null);
	}

	/**
	 * Returns 0 when nothing is saved, so a stored 0 looks the same as a missing value.
	 */
	public static int getIntData(Context context, String file, String key) {
		return get(context, file).getInt(key, 0);
	}
}
