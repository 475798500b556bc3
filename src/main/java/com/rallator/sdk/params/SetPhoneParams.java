package com.rallator.sdk.params;

/**
 * Body with token, a numeric type, phone and sms_code. It is SmsParams plus the code, and type
 * serializes as a JSON number.
 */
public class SetPhoneParams {

	public String token;
	public int type;
	public String phone;
	public String sms_code;

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

}
