/*
 * Each call builds a fresh Gson that reads and writes only @Expose fields, formats dates as
 * "yyyy-MM-dd HH:mm:ss" and leaves HTML characters unescaped, so both directions use the same
 * rules.
 */
package com.galdarel.zkyutils.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtils {
	private static Gson createGson() {
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		builder.disableHtmlEscaping();
		return builder.create();
	}

	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Type type) {
		Gson gson = createGson();
		// The cast is unchecked, so a mismatched T fails later at the caller's assignment.
		return (T) (gson.fromJson(json, type));

	}

	public static <T> String toJson(T model) {
		Gson gson = createGson();
		return gson.toJson(model);
	}
}
