package com.rallator.sdk.bean;

/**
 * 服务器应答：errno 1 成功，2 token 失效，0 失败（msg 为原因）
 */
public class BaseBean {
	/**
	 * Every reply bean extends this, so handlers can branch on errno before reading data.
	 */
	public int errno;
	public String msg;
}
