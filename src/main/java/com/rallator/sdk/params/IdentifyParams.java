/*
 * Body with token, real_name and id_card. By default Gson omits null fields, so unset strings are
 * left out of the JSON.
 */
package com.rallator.sdk.params;

public class IdentifyParams {

	public String token;
	public String real_name;
	public String id_card;

	public void setToken(String token) {
		this.token = token;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

}
