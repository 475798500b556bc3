/*
 * Static helpers shared across the SDK. They clear the login and lock flags on XDSdk and read
 * orientation and ids from ConfigUtil. They also convert the remembered-account list to and from
 * JSON with Gson, mask part of a string, URL-encode, and save a PNG screenshot of the activity's
 * window.
 */
package com.rallator.sdk.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallator.sdk.XDSdk;
import com.weltazo.sdk.ConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class Tool {

	public static void resetData() {
		XDSdk.isLogin = false;
		XDSdk.isLoginLock = false;
		XDSdk.isPayLock = false;
	}

	public static boolean isLandscape(Activity activity) {
		return ConfigUtil.instance(activity).isLandscape();
	}

	public static int getConfigId(Activity activity, String key) {
		return ConfigUtil.instance(activity).getInt(key);
	}

	/**
	 * 记住的帐号列表（JSON）转 List
	 */
	public static List<HashMap<String, String>> String2AccountList(String json) {
		// The anonymous TypeToken subclass keeps the full generic type, so Gson builds a list of
		// HashMaps of strings rather than its own map type.
		return new Gson().fromJson(json, new TypeToken<List<HashMap<String, String>>>() {
		}.getType());
	}

	public static String AccountList2String(List<HashMap<String, String>> list) {
		return new Gson().toJson(list);
	}

	/**
	 * 前 3 位之后的 count 位替换为 *：13812345678 -> 138****5678
	 */
	public static String replaceString(String s, int count) {
		// Strings shorter than 3 + count come back unchanged; for example "abcdef" with count 4
		// needs at least 7 characters, so it is returned as it is.
		if (s == null || s.length() < 3 + count) {
			return s;
		}
		// new char[count] is count NUL characters, which replace turns into asterisks; 13812345678
		// with count 4 gives "138" + "****" + "5678".
		return s.substring(0, 3) + new String(new char[count]).replace('\0', '*') + s.substring(3 + count);
	}

	public static String doEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so this only turns the checked exception
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 截屏保存到应用外部存储的 Pictures 目录
	 */
	public static void GetandSaveCurrentImage(Activity activity) {
		try {
			View view = activity.getWindow().getDecorView();
			// A view not yet laid out reports size 0, and createBitmap rejects a zero dimension,
			// so each side is raised to at least 1.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
					System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			LogUtils.i(19, "截图已保存>>>>" + file.getPath());
		} catch (Exception e) {
			// Any exception is only logged as a warning, and the caller gets no signal.
			LogUtils.w(19, "截图保存失败>>>>" + e);
		}
	}
}
