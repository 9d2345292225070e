/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package com.zensalio.client.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Plain Gson: every field is written and read.
 */
public class JsonUtils {
	private static final Gson gson = new Gson();

	/**
	 * null for an empty string.
	 */
	public static Object fromJson(String json, TypeToken<?> type) {
		// The return type is Object whatever the TypeToken says, so callers must cast the result.
		return gson.fromJson(json, type.getType());
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
