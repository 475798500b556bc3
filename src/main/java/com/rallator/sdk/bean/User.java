/*
 * Login result handed to the game: uid, sign and tstamp. It is Serializable so it can ride in an
 * intent extra, as CertificateActivity reads it; BindPhoneFragment rebuilds one from stored
 * preferences instead.
 */
package com.rallator.sdk.bean;

import java.io.Serializable;

public class User implements Serializable {
	private int uid;
	private String sign;
	private int tstamp;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getTstamp() {
		return tstamp;
	}

	public void setTstamp(int tstamp) {
		this.tstamp = tstamp;
	}
}
