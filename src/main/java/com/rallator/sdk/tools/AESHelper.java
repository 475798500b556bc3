/*
 * The key is the 16-byte MD5 of DesTool.appKey, giving AES-128, so stored values stop decrypting
 * if app_key in xdsdk_info changes. encrypt wraps any failure in IllegalStateException. decrypt
 * passes exceptions on to the caller. decryptSaved turns them into an empty string.
 */
package com.rallator.sdk.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加解密（发往服务器的和本地记住的）：AES/ECB/PKCS5Padding，密钥为 appKey 的 MD5 字节，标准 Base64
 */
public class AESHelper {

	public static String encrypt(String plain, Activity activity, SharedPreferences sharedPreferences) {
		try {
			// PKCS5 pads to the next 16-byte block. For example, an 8-character ASCII password
			// gives 16 bytes of ciphertext, which is 24 Base64 characters.
			byte[] data = cipher(Cipher.ENCRYPT_MODE, activity, sharedPreferences).doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String text, Activity activity, SharedPreferences sharedPreferences) throws Exception {
		// Malformed Base64 or a wrong key makes decode or doFinal throw, and the exception reaches
		// the caller.
		byte[] data = cipher(Cipher.DECRYPT_MODE, activity, sharedPreferences).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	/**
	 * 本地记住的密码（加密后保存）取出为明文；空的或解不开的（如旧版的明文）为空串
	 */
	public static String decryptSaved(String text, Activity activity, SharedPreferences sharedPreferences) {
		try {
			return decrypt(text, activity, sharedPreferences);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A new Cipher is built on each call, so no cipher state is shared between calls or threads.
	 */
	private static Cipher cipher(int mode, Activity activity, SharedPreferences sharedPreferences) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(DesTool.md5(DesTool.appKey(activity, sharedPreferences)), "AES"));
		return cipher;
	}
}
