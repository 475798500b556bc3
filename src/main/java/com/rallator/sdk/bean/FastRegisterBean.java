/*
 * Server reply with a generated username and its encrypted password under data.
 */
package com.rallator.sdk.bean;

public class FastRegisterBean extends BaseBean {
	public Data data;

	public static class Data {
		public String username;
		// AES 加密的密码
		public String password;
	}
}
