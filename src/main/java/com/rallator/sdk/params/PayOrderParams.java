package com.rallator.sdk.params;

/**
 * Payment order body: token, order id, amount, product name, role id and server id. The field
 * names are the JSON keys.
 */
public class PayOrderParams {

	public String token;
	public String order_id;
	/**
	 * amount and server_id are ints, so they serialize as JSON numbers and go out as 0 when unset.
	 */
	public int amount;
	public String product_name;
	public String role_id;
	public int server_id;

	public void setToken(String token) {
		this.token = token;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

}
