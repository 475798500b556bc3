/*
 * Wraps one static Gson instance for request bodies and responses. Gson is thread-safe, so the
 * instance serves all callers, including HttpTool's worker threads.
 */
package com.rallator.sdk.tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonUtils {
	private static final Gson gson = new Gson();

	public static String GsonString(Object object) {
		return gson.toJson(object);
	}

	public static <T> T GsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * 顶层字段的值（文本），不存在或无法解析时返回 ""
	 */
	public static String getNoteGsonString(String json, String key) {
		try {
			JsonElement e = JsonParser.parseString(json).getAsJsonObject().get(key);
			if (e == null || e.isJsonNull()) {
				return "";
			}
			// Primitive values come back as text and objects or arrays as JSON. For example, key a
			// in {"a":1} gives "1", and in {"a":{"b":2}} it gives {"b":2}.
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
