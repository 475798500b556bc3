/*
 * Hands a download URL to the system DownloadManager. The file is saved in the app's external
 * Downloads folder under the URL's last path segment, and a notification shows on completion. The
 * returned download id is recorded in xdsdk_info. Helper.update calls onDownloadStart directly for
 * the update package.
 */
package com.rallator.sdk.inter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;

import com.rallator.sdk.tools.LogUtils;

/**
 * 用 DownloadManager 下载，下载 id 记在 xdsdk_info，XdReceiver 据此安装
 */
public class MyDownLoadListener implements DownloadListener {
	/**
	 * Used for the download service, the destination directory and the preferences.
	 */
	private Activity activity;

	public MyDownLoadListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// For example, a URL ending in /game.apk is saved as game.apk. The folder is app-specific
		// external storage.
		request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
		long id = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		// The id is both key and value, the key being its decimal text, so a later lookup can test
		// for an id by its string form.
		activity.getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE).edit().putLong(String.valueOf(id), id).commit();
		LogUtils.i(19, "开始下载>>>>" + url + " id=" + id);
	}
}
