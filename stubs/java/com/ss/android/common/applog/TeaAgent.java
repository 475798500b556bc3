// Stand-in for the analytics SDK (TeaAgent / EventUtils), which is not available here: it only logs what it receives.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
	private static final String TAG = "TeaAgent";

	public static void init(TeaConfig config) {
		Log.i(TAG, "init appName=" + config.appName + " channel=" + config.channel + " aid=" + config.aid);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void setUserUniqueID(String id) {
		Log.i(TAG, "setUserUniqueID " + id);
	}
}
