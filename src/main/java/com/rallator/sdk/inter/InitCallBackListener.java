package com.rallator.sdk.inter;

/**
 * 初始化回调：1 成功，0 失败
 */
public interface InitCallBackListener {

	/**
	 * Helper.update sends 1 once an optional update prompt is answered.
	 */
	void callback(int code, String msg);

}
