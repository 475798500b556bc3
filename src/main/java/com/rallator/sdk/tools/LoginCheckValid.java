/*
 * Checks user input against fixed regular expressions: account name and password by type code, SMS
 * code, QQ number, mobile number and ID number. Every check goes through matches, so null input
 * gives false.
 */
package com.rallator.sdk.tools;

/**
 * 输入格式校验
 */
public class LoginCheckValid {

	/**
	 * type 8：用户名 3-18 位字母数字或下划线；type 9：密码 6-20 位字母数字
	 */
	public static boolean checkValid(String s, int type) {
		if (type == 8) {
			return matches(s, "^[A-Za-z0-9_]{3,18}$");
		}
		// Any type other than 8 or 9 gives false.
		return type == 9 && matches(s, "^[A-Za-z0-9]{6,20}$");
	}

	// 短信验证码
	public static boolean isCheckNO(String s) {
		return matches(s, "^[0-9]{4,6}$");
	}

	public static boolean isQQ(String s) {
		return matches(s, "^[1-9][0-9]{4,10}$");
	}

	public static boolean isMobileNO(String s) {
		return matches(s, "^1[0-9]{10}$");
	}

	public static boolean isIdCard(String s) {
		return matches(s, "^[0-9]{17}[0-9Xx]$");
	}

	private static boolean matches(String s, String regex) {
		return s != null && s.matches(regex);
	}
}
