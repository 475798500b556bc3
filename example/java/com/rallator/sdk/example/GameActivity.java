/*
 * Hosts the SDK inside a plain Activity. onCreate fetches the XDSdk instance, registers a user
 * listener, and then starts initSdk; the init callback calls login when the code is 1. The
 * listener answers a successful login by building a RoleInfo from the returned uid and passing it
 * to setRoleInfo, and answers logout by calling login again. onCreate, every later lifecycle
 * callback, onNewIntent and onActivityResult forward to the SDK after the superclass call. Back
 * press goes through exitSDK, and the activity finishes only inside its callback.
 */
package com.rallator.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.bean.RoleInfo;
import com.rallator.sdk.bean.User;
import com.rallator.sdk.inter.UserCallBackListener;

/**
 * A game's own activity: the host's side of the SDK, nothing more.
 */
public class GameActivity extends Activity {
	/**
	 * Public so the Robolectric run can read this activity's log lines by tag.
	 */
	public static final String TAG = "GameActivity";
	private XDSdk sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk = XDSdk.getInstance(this);
		// Set before initSdk, so the listener is already registered by the time the init callback
		// calls login.
		sdk.setUserListener(this, new UserCallBackListener() {
			@Override
			public void onLoginSuccess(User user) {
				Log.i(TAG, "onLoginSuccess uid=" + user.getUid() + " tstamp=" + user.getTstamp() + " sign=" + user.getSign());
				RoleInfo role = new RoleInfo();
				role.setType(42);
				// The role id is the uid prefixed with r, so uid 1001 gives r1001. Type 42 is the
				// role-creation type noted in RoleInfo.
				role.setRoleId("r" + user.getUid());
				role.setGameRole("勇者");
				role.setServerId(1);
				role.setServerName("一区");
				role.setRoleLevel(1);
				sdk.setRoleInfo(GameActivity.this, role);
			}

			@Override
			public void onLogout() {
				Log.i(TAG, "onLogout");
				sdk.login(GameActivity.this);
			}

			@Override
			public void onLoginFailed(String msg) {
				Log.i(TAG, "onLoginFailed " + msg);
			}
		});
		sdk.initSdk(this, (code, msg) -> {
			Log.i(TAG, "init " + code + " " + msg);
			if (code == 1) {
				sdk.login(GameActivity.this);
			}
		});
		sdk.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdk.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdk.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdk.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdk.onNewIntent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly: finish() runs only once exitSDK calls back, whatever code
		// it reports.
		sdk.exitSDK(this, (code, msg) -> {
			Log.i(TAG, "exit " + code + " " + msg);
			finish();
		});
	}
}
