/*
 * Walks the object's own class fields by reflection and emits each non-null one as a name-value
 * pair.
 */
package com.torvivex.client.http;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Turns a bean into form parameters: one per declared field that holds a value.
 */
public class HttpService {

	public static List<NameValuePair> getParams(Object o) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// getDeclaredFields lists only this class's fields, not inherited ones.
		for (Field field : o.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(o);
				if (value != null) {
					// The value goes through String.valueOf, so an Integer 5 is sent as "5".
					params.add(new BasicNameValuePair(field.getName(), String.valueOf(value)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return params;
	}
}
