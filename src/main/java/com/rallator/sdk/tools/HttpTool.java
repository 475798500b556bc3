/*
 * Posts a JSON body to a URL and reports through HttpCallBackListener. Each request gets its own
 * new thread, with no queue or limit. The shared instance holds no state between requests.
 */
package com.rallator.sdk.tools;

import android.os.Handler;
import android.os.Looper;

import com.rallator.sdk.inter.HttpCallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST JSON：onHttpStart 在调用线程立即回调，请求在后台线程执行，结果回到主线程
 */
public class HttpTool {
	private static HttpTool instance;

	/**
	 * The synchronized lazy check means concurrent first calls still create a single instance.
	 */
	public static synchronized HttpTool getInstance() {
		if (instance == null) {
			instance = new HttpTool();
		}
		return instance;
	}

	public void postJson(String url, String json, HttpCallBackListener listener) {
		postJson(0, url, json, listener);
	}

	public void postJson(final int code, final String url, final String json, final HttpCallBackListener listener) {
		// Runs synchronously on the calling thread before the worker starts. A listener that
		// touches the UI here needs the caller to be on the main thread.
		listener.onHttpStart(code);
		new Thread(() -> {
			String body = null, error = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				// Each timeout is 10 seconds. A timeout throws and is reported through
				// onHttpError.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
				int rc = conn.getResponseCode();
				// Only 200 counts as success. Any other status, such as 404, becomes the error
				// text "404 Not Found", and its body is not read.
				if (rc == 200) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					// Reads 4 KB chunks until read returns -1.
					for (int n; (n = in.read(chunk)) != -1; ) {
						buf.write(chunk, 0, n);
					}
					// The buffer is decoded once at the end, so multibyte UTF-8 characters split
					// across chunks still decode correctly.
					body = buf.toString("UTF-8");
				} else {
					error = rc + " " + conn.getResponseMessage();
				}
				conn.disconnect();
			} catch (Exception e) {
				// Any failure, such as a bad URL, a timeout or an I/O error, is reported as the
				// exception's toString.
				error = e.toString();
			}
			LogUtils.i(20, "http " + url + " >>>> " + (body != null ? body : error));
			final String b = body, err = error;
			// Results are posted to the main looper, so onHttpSuccess and onHttpError run on the
			// UI thread. Exactly one of them is called, and an empty 200 body still counts as
			// success with an empty string.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (b != null) {
					listener.onHttpSuccess(code, b);
				} else {
					listener.onHttpError(code, err);
				}
			});
		}).start();
	}
}
