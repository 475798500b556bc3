/*
 * HttpTool.postJson drives these per request: onHttpStart first, then exactly one of success or
 * error, all carrying the same request code.
 */
package com.rallator.sdk.inter;

/**
 * 网络请求回调，onHttpSuccess / onHttpError 在主线程回调
 */
public interface HttpCallBackListener {

	void onHttpStart(int requestCode);

	void onHttpSuccess(int requestCode, String data);

	void onHttpError(int requestCode, String msg);

}
