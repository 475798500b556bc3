/*
 * Server reply whose data holds the user's id, token, login sign and timestamp, contact fields and
 * identity-check fields, all mapped by name from the JSON.
 */
package com.rallator.sdk.bean;

public class UserBean extends BaseBean {
	public UserData data;

	public static class UserData {
		public int userid;
		public String phone;
		public String qq;
		public String token;
		public int is_pay_user;
		public int tstamp;
		public String sign;
		public int identify_status;
		public String identify_msg;
		public int identify_ask;
	}
}
