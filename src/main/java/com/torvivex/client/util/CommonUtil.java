/*
 * Each value is kept as a string through SharedPreManager under a file and a key: "cookie",
 * "setup" or "login". Getters pass null through, except getCookie and getDetailTxContentSize,
 * which give defaults. The screen values are read from the activity's default display.
 */
package com.torvivex.client.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.torvivex.client.bean.LoginData;
import com.torvivex.client.manager.SharedPreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Small helpers shared by the screens and services: the saved cookie, login and settings, the
 * screen's size, and request parameters.
 */
public class CommonUtil {

	public static String getCookie(Context context) {
		String cookie = SharedPreManager.getData(context, "cookie", "cookie");
		// Empty instead of null, so the services can put the cookie straight into their request
		// maps.
		return cookie == null ? "" : cookie;
	}

	public static void saveCookie(Context context, String cookie) {
		// Overwrites the whole stored cookie with the value the server sent.
		SharedPreManager.setData(context, "cookie", "cookie", cookie);
	}

	/**
	 * A setting saved with saveSetUpInfo, or null.
	 */
	public static String getSetUpInfo(Context context, String key) {
		return SharedPreManager.getData(context, "setup", key);
	}

	public static void saveSetUpInfo(Context context, String key, String value) {
		SharedPreManager.setData(context, "setup", key, value);
	}

	/**
	 * The text size of a thread's posts: "l", "m" or "h"; "m" when none is saved.
	 */
	public static String getDetailTxContentSize(Context context) {
		String size = getSetUpInfo(context, "tx_size");
		return size == null ? "m" : size;
	}

	public static void saveDetailTxContentSize(Context context, String size) {
		saveSetUpInfo(context, "tx_size", size);
	}

	/**
	 * The saved login; its fields are null when nobody has logged in.
	 */
	public static LoginData getLoginInfo(Context context) {
		LoginData data = new LoginData();
		// Each field is read separately from the "login" file, as saveLoginInfo writes it.
		data.setUid(SharedPreManager.getData(context, "login", "uid"));
		data.setUserName(SharedPreManager.getData(context, "login", "userName"));
		data.setUserSpaceUrl(SharedPreManager.getData(context, "login", "userSpaceUrl"));
		data.setSuccess(SharedPreManager.getData(context, "login", "success"));
		return data;
	}

	public static void saveLoginInfo(Context context, LoginData data) {
		// Four fields are written one by one, so data must not be null.
		SharedPreManager.setData(context, "login", "uid", data.getUid());
		SharedPreManager.setData(context, "login", "userName", data.getUserName());
		SharedPreManager.setData(context, "login", "userSpaceUrl", data.getUserSpaceUrl());
		SharedPreManager.setData(context, "login", "success", data.getSuccess());
	}

	public static boolean hasSDCard() {
		// True only when external storage is mounted writable; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int getWidthPx(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static float getDensityRatio(Activity activity) {
		return getMetrics(activity).density;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		// A fresh metrics object is filled on each call, so sizes follow the current display.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Ends the app's process.
	 */
	public static void exitOS(Context context) {
		// Kills the process at once, without finishing the activities.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static String getDefaultUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	public static List<NameValuePair> constructPostParams(HashMap<String, String> map) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The pairs follow HashMap iteration order, not the order of insertion; there is one pair
		// per key.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return params;
	}
}
