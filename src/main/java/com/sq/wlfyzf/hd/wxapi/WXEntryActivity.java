package com.sq.wlfyzf.hd.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.UnifiedPay;

/**
 * 此类请放在包名下的.wxapi包里
 */
public class WXEntryActivity extends Activity {
	/**
	 * Must sit in the .wxapi package under the app package name so WeChat can find this callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning from a mini program payment: close and hand the result back to the pay plugin
		if (MainApplication.MINI_PROGRAM_TAG){
			// Finishing first keeps this blank activity off the back stack once the tag is handed
			// over.
			finish();
			UnifiedPay.sendTag(this);
		}
	}
}
