/*
 * Keeps clicked links inside the WebView and, after each page load, tells the owning fragment
 * whether the WebView has history to go back to. getHandler maps the from code to the static
 * handler of one of three fragments, and MyChromeClient uses it too.
 */
package com.rallator.sdk.tools;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallator.sdk.fragment.MessageCenterFragment;
import com.rallator.sdk.fragment.ServiceCenterFragment;
import com.rallator.sdk.fragment.WebFragment;

public class MyWebClient extends WebViewClient {
	private int from;

	public MyWebClient(int from) {
		this.from = from;
	}

	/**
	 * 34 WebFragment，35 MessageCenterFragment，36 ServiceCenterFragment
	 */
	static Handler getHandler(int from) {
		switch (from) {
		case 34:
			return WebFragment.webFragment.handler;
		case 35:
			return MessageCenterFragment.mesFragment.handler;
		case 36:
			return ServiceCenterFragment.serFragment.handler;
		default:
			return null;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Sends 31 when back history exists and 32 otherwise; FloatViewTest sees the back button
		// turn visible or invisible on these.
		getHandler(from).sendEmptyMessage(view.canGoBack() ? 31 : 32);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true after loading the URL here keeps the link in this WebView instead of
		// handing it to another app.
		return true;
	}
}
