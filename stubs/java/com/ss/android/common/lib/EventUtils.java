// Stand-in for the analytics SDK (TeaAgent / EventUtils), which is not available here: it only logs what it receives.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {
	private static final String TAG = "EventUtils";

	public static void setRegister(String method, boolean success) {
		Log.i(TAG, "setRegister " + method + " " + success);
	}

	public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
			String paymentChannel, String currency, boolean success, int amount) {
		Log.i(TAG, "setPurchase amount=" + amount + " success=" + success);
	}
}
