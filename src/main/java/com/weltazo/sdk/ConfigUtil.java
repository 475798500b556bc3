/*
 * Loads one JSON configuration from the app asset game_data_config and serves typed lookups from
 * it. The first instance() call builds the single shared object, and the Context passed to later
 * calls is ignored. The constructor reads the whole asset, tries to treat it as Base64, and keeps
 * the decoded text only if it is wrapped in braces. Getters print the JSONException and return a
 * default (null, false or 0) when a key is missing or has the wrong type.
 */
package com.weltazo.sdk;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtil {
	private JSONObject json;
	private static final String SDK_CONFIG_FILENAME = "game_data_config";
	/**
	 * Volatile is needed for the double-checked locking in instance(), so another thread never
	 * sees a half-built object.
	 */
	private static volatile ConfigUtil dataConfig = null;
	/**
	 * Using a static method to create a dataConfig of ConfigUtil
	 */
	public static ConfigUtil instance(Context context) {
		if (dataConfig == null) {
			synchronized (ConfigUtil.class) {
				// Re-checked under the lock so two threads that both saw null do not each build an
				// instance.
				if (dataConfig == null) {
					dataConfig = new ConfigUtil(context);
				}
			}
		}
		return dataConfig;
	}

	private ConfigUtil(Context context) {
		json = null;
		try {
			InputStream is = context.getAssets().open(SDK_CONFIG_FILENAME);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			while (true) {
				int len = is.read(buffer);
				if (len == -1) {
					break;
				}
				// The bytes are decoded once, as UTF-8, after the whole file is read.
				sb.write(buffer, 0, len);
			}
			is.close();
			// Decoding to text only after every chunk is collected keeps multi-byte UTF-8
			// characters that span a 1024-byte boundary intact.
			String config = sb.toString("UTF-8");
			String temp = null;
			// The config may be stored as Base64; fall back to the raw text otherwise
			try {
				byte[] data = Base64.decode(config.getBytes(), Base64.DEFAULT);
				temp = new String(data, "UTF8");
			} catch (Exception e) {
			}
			// A failed decode, or decoded bytes that are not a brace-wrapped object, leaves config
			// as the raw asset text.
			if (temp != null && temp.startsWith("{") && temp.endsWith("}")) {
				config = temp;
			}
			json = new JSONObject(config);
		} catch (IOException e1) {
			// Both failures surface from instance() as unchecked exceptions, and since dataConfig
			// stays null the next call tries to load again.
			throw new IllegalStateException(e1);
		} catch (JSONException e2) {
			throw new IllegalStateException(e2);
		}
	}

	public String getString(String key) {
		String value = null;
		try {
			value = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public boolean getBoolean(String key) {
		boolean value = false;
		try {
			value = json.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public int getInt(String key) {
		int value = 0;
		try {
			value = json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public double getDouble(String key) {
		double value = 0;
		try {
			value = json.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public long getLong(String key) {
		long value = 0;
		try {
			value = json.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Same lookup as getBoolean("landscape"): false when the key is absent.
	 */
	public boolean isLandscape() {
		boolean result = false;
		try {
			result = json.getBoolean("landscape");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isDebug() {
		boolean result = false;
		try {
			result = json.getBoolean("debug");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
