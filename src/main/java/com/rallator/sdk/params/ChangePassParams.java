/*
 * Request body with token, password and new_password. The field names are the JSON keys Gson
 * sends.
 */
package com.rallator.sdk.params;

public class ChangePassParams {

	public String token;
	public String password;
	public String new_password;

	public void setToken(String token) {
		this.token = token;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}

}
