package com.rallator.sdk.inter;

/**
 * 支付回调：3 支付成功，4 未支付，5 取消支付
 */
public interface PayCallBackListener {

	/**
	 * Receives one of the three codes listed above, together with a message.
	 */
	void callback(int code, String msg);

}
