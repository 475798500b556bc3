package com.rallator.sdk.tools;

import android.app.Activity;
import android.content.SharedPreferences;

import com.weltazo.sdk.ConfigUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：MD5(json) 的十六进制文本经 DES/ECB/PKCS5Padding（appKey 前 8 字节）加密，再做 URL 安全 Base64（无填充）
 */
public class DesTool {

	public static String getSign(Activity activity, String json, SharedPreferences sharedPreferences) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			byte[] key = appKey(activity, sharedPreferences).getBytes(StandardCharsets.UTF_8);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
			byte[] hex = String.format("%032x", new BigInteger(1, md5(json))).getBytes(StandardCharsets.UTF_8);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(hex));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String appKey(Activity activity, SharedPreferences sharedPreferences) {
		return sharedPreferences.getString("app_key", ConfigUtil.instance(activity).getString("appKey"));
	}

	static byte[] md5(String s) throws Exception {
		return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
	}
}
