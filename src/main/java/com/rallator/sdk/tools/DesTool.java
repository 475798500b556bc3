/*
 * Builds the sign appended to request URLs. appKey prefers the app_key saved in the preferences
 * and falls back to ConfigUtil's appKey. md5 is shared with AESHelper, which uses it to derive its
 * AES key.
 */
package com.rallator.sdk.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import com.weltazo.sdk.ConfigUtil;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：MD5(json) 的十六进制文本经 DES/ECB/PKCS5Padding（appKey 前 8 字节）加密，再做 URL 安全 Base64（无填充）
 */
public class DesTool {

	public static String getSign(Activity activity, String json, SharedPreferences sharedPreferences) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// Only the first 8 bytes of the key are used. A key shorter than 8 bytes makes
			// SecretKeySpec throw, and that surfaces as IllegalStateException.
			byte[] key = appKey(activity, sharedPreferences).getBytes("UTF-8");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
			// BigInteger(1, …) treats the digest as positive, and %032x zero-pads it, so the hex
			// text is always 32 characters. With PKCS5 padding that becomes 40 bytes of
			// ciphertext, encoded as 54 unpadded Base64 characters.
			byte[] hex = String.format("%032x", new BigInteger(1, md5(json))).getBytes("UTF-8");
			return Base64.encodeToString(cipher.doFinal(hex), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String appKey(Activity activity, SharedPreferences sharedPreferences) {
		// The default argument is evaluated on every call, so ConfigUtil is consulted even when
		// app_key is stored.
		return sharedPreferences.getString("app_key", ConfigUtil.instance(activity).getString("appKey"));
	}

	static byte[] md5(String s) throws Exception {
		return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
	}
}
