/*
 * Shows the login, register and find-password pages in the xdsy_login_content container, starting
 * with login. setCurFragment switches between them by index, and any value other than 1 or 2 gives
 * login. Pages replace each other without a back stack.
 */
package com.rallator.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.fragment.FindPassFragment;
import com.rallator.sdk.fragment.LoginFragment;
import com.rallator.sdk.fragment.RegisterFragment;
import com.rallator.sdk.tools.Helper;

/**
 * 登录、注册、找回密码页面
 */
public class LoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "xdsy_activity_login"));
		setCurFragment(0);
	}

	// 0 登录, 1 注册, 2 找回密码
	public void setCurFragment(int index) {
		Fragment fragment;
		switch (index) {
		case 1:
			fragment = new RegisterFragment();
			break;
		case 2:
			fragment = new FindPassFragment();
			break;
		default:
			fragment = new LoginFragment();
			break;
		}
		getSupportFragmentManager().beginTransaction().replace(Helper.getResId(this, "xdsy_login_content"), fragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears XDSdk.isLoginLock whenever this screen is destroyed, however it ends.
		XDSdk.isLoginLock = false;
	}
}
