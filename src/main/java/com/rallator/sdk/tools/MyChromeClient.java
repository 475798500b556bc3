/*
 * Forwards WebView load progress and page title to the handler that MyWebClient.getHandler picks
 * for the from code. Progress goes as message 33 with an int under "pro", and the title as message
 * 37 with a string under "title".
 */
package com.rallator.sdk.tools;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyChromeClient extends WebChromeClient {
	private int from;

	public MyChromeClient(Activity activity, int from) {
		this.from = from;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// The handler is looked up again on each callback, so it is the one the fragment's static
		// instance holds at that moment.
		Message msg = MyWebClient.getHandler(from).obtainMessage(33);
		msg.getData().putInt("pro", newProgress);
		msg.sendToTarget();
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		Message msg = MyWebClient.getHandler(from).obtainMessage(37);
		msg.getData().putString("title", title);
		msg.sendToTarget();
	}
}
