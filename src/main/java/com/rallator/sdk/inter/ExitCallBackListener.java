/*
 * Callback for the exit flow. Helper.showExitDialog calls it with code 6 after the user confirms
 * exit.
 */
package com.rallator.sdk.inter;

/**
 * 退出回调：6 退出游戏
 */
public interface ExitCallBackListener {

	void callback(int code, String msg);

}
