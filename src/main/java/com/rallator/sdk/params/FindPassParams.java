/*
 * Body that FindPassFragment posts to findpass: phone, SMS code and the AES-encrypted new
 * password, keyed by field name.
 */
package com.rallator.sdk.params;

public class FindPassParams {

	public String phone;
	public String sms_code;
	public String password;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
