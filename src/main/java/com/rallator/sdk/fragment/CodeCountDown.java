/*
 * Runs a 60-second, one-second-tick countdown on the get-code button: the constructor disables the
 * button, each tick shows the whole seconds left, and finishing re-enables it.
 */
package com.rallator.sdk.fragment;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的60秒倒计时
 */
class CodeCountDown extends CountDownTimer {
	private final Button getCode;

	CodeCountDown(Button getCode) {
		super(60000, 1000);
		this.getCode = getCode;
		getCode.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division drops the remainder, so 59,400 ms left shows 59.
		getCode.setText("可重取(" + (millisUntilFinished / 1000) + ")");
	}

	@Override
	public void onFinish() {
		getCode.setEnabled(true);
		getCode.setText("获取验证码");
	}
}
