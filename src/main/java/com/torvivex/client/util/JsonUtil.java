package com.torvivex.client.util;

import com.google.gson.Gson;

/**
 * Turns JSON into beans whose fields are named as the JSON keys, and beans back into JSON.
 */
public class JsonUtil {
	/**
	 * Gson is thread-safe, so tasks on several threads may share this one.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Null when json is null or does not fit cls.
	 */
	public static Object parseJson2Object(String json, Class<?> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String parseObject2Json(Object obj) {
		// A null obj gives the text "null".
		return gson.toJson(obj);
	}
}
