/*
 * Request body holding only token, for requests that need no other field.
 */
package com.rallator.sdk.params;

public class ComParams {

	public String token;

	public void setToken(String token) {
		this.token = token;
	}

}
