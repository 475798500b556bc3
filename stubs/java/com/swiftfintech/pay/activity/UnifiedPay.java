// Stand-in for the WeChat pay plug-in, which is not available here: it only logs.
package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.swiftfintech.pay.MainApplication;

public class UnifiedPay {

	public static void sendTag(Activity activity) {
		Log.i("UnifiedPay", "sendTag");
		MainApplication.MINI_PROGRAM_TAG = false;
	}
}
