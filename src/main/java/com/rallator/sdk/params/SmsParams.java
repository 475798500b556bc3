package com.rallator.sdk.params;

/**
 * Body for an SMS code request. FindPassFragment sends it with an empty token and type 2.
 */
public class SmsParams {

	public String token;
	public int type;
	public String phone;

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
