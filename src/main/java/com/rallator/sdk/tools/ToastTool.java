/*
 * Shows a toast that is long when more than 2000 ms is asked for and short otherwise, so 2500
 * gives LENGTH_LONG.
 */
package com.rallator.sdk.tools;

import android.app.Activity;
import android.widget.Toast;

public class ToastTool {

	public static void showToast(Activity activity, String msg, int ms) {
		Toast.makeText(activity, msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
