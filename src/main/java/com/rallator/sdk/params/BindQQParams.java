/*
 * Request body with the token and qq fields. Gson uses the public field names as JSON keys.
 */
package com.rallator.sdk.params;

public class BindQQParams {

	public String token;
	public String qq;

	public void setToken(String token) {
		this.token = token;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

}
