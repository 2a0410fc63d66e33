package com.torvivex.client.config;

import android.content.Context;

import com.torvivex.client.manager.SharedPreManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the app, read once from torvivex.properties: the server, the forum's web url, uid,
 * web type and the path of every API call.
 */
public class TorvivexConfig {
	private static Properties props;

	/**
	 * Synchronized so that two threads never load the file at the same moment. Once props is set
	 * it is never reloaded, even when the load threw.
	 */
	private static synchronized String get(String key) {
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = TorvivexConfig.class.getResourceAsStream("/torvivex.properties");
				props.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props.getProperty(key);
	}

	public static String getWebUrl() {
		return get("webUrl");
	}

	public static String getUid() {
		return get("uid");
	}

	public static String getWebType() {
		return get("webType");
	}

	/**
	 * The server's address followed by the path saved under key.
	 */
	public static String getTorvivexPath(String key) {
		// Plain concatenation: no separator is added between server and path.
		return get("server") + get(key);
	}

	/**
	 * The cdn that the start-up call saved, or the server when there is none, followed by the
	 * path saved under key.
	 */
	public static String getUrlPath(Context context, String key) {
		String cdn = SharedPreManager.getData(context, "cdn_path", "cdn");
		// An empty saved cdn counts as no cdn.
		if (cdn == null || "".equals(cdn)) {
			cdn = get("server");
		}
		return cdn + get(key);
	}
}
