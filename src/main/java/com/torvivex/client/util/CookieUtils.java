package com.torvivex.client.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Merges Set-Cookie values into a saved cookie string.
 */
public class CookieUtils {

	/**
	 * The name=value part of a Set-Cookie value, led by a separator so it can be appended to a
	 * cookie string: "a=1; path=/" gives ";a=1".
	 */
	public static String subCookie(String setCookie) {
		// A value without ';' is taken whole: "a=1" gives ";a=1".
		int end = setCookie.indexOf(';');
		return ";" + (end < 0 ? setCookie : setCookie.substring(0, end)).trim();
	}

	/**
	 * Keeps one value per cookie name, the last one given: "a=1;b=2;a=3" gives "a=3; b=2".
	 */
	public static String filterCookie(String cookie) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String part : cookie.split(";")) {
			part = part.trim();
			int eq = part.indexOf('=');
			// Parts without a name, such as the empty one before a leading ';', are dropped.
			if (eq > 0) {
				// LinkedHashMap keeps a name where it first appeared but takes its last value,
				// which is why "a" stays first in "a=3; b=2".
				values.put(part.substring(0, eq), part.substring(eq + 1));
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
