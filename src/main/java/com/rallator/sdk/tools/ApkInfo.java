/*
 * Gathers device and app identifiers. Each lookup returns an empty string instead of null and
 * catches its own exceptions, so results can go straight into request bodies. Only the random id
 * is persisted: a UUID is created on the first call and stored under random_id in the given
 * preferences. Later calls return the stored value.
 */
package com.rallator.sdk.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备与应用信息
 */
public class ApkInfo {

	/**
	 * 设备随机 id，首次生成后保存在 random_id
	 */
	public static String getRandomId(Activity activity, SharedPreferences sharedPreferences) {
		// A null default marks the key as absent. Any stored string, even an empty one, is
		// returned unchanged.
		String id = sharedPreferences.getString("random_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the next call reads the same id.
			sharedPreferences.edit().putString("random_id", id).commit();
		}
		return id;
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei(Activity activity) {
		try {
			// getDeviceId requires phone-state permission. A SecurityException or any other
			// failure ends in the catch and yields an empty string.
			return orEmpty(((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint("HardwareIds")
	public static String getMac(Activity activity) {
		try {
			WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// A null address is also mapped to an empty string by orEmpty.
			return orEmpty(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getGameVersion(Activity activity) {
		try {
			// A manifest without versionName yields null, which becomes an empty string.
			return orEmpty(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
		} catch (Exception e) {
			return "";
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
