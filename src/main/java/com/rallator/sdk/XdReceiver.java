/*
 * Handles a DownloadManager broadcast by opening the package installer for a downloaded APK. It
 * does so only when the download id was stored in the "xdsdk_info" preferences under its own
 * decimal string. The stored entry is removed afterwards, and any failure is logged and swallowed.
 */
package com.rallator.sdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.rallator.sdk.tools.LogUtils;

public class XdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	 
		LogUtils.i(20, "ItoReceiver onReceive>>>>>>>>>> ");
 
		try {
			DownloadManager dManager;
		 
			Intent install;
	           
	        // -1 when the broadcast carries no id.
	        long myDownloadID =intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	        
	        SharedPreferences sharedPreferences = context.getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
	        // The key is the id as text, so 42 becomes "42"; a missing key returns 0, so an
	        // unrecorded id like 42 fails the match below.
	        long reference = sharedPreferences.getLong(String.valueOf(myDownloadID), 0);
	         
	        if (reference == myDownloadID) {
	        	 dManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				install = new Intent(Intent.ACTION_VIEW);
				Cursor c = dManager
						.query(new DownloadManager.Query()
								.setFilterById(reference));
				String path;
				try {
					// The filter selects one id, so only the first row is read; finally closes the
					// cursor even if reading throws.
					c.moveToFirst();
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

					path = c.getString(columnIndex);
				} finally {
					c.close();
				}
				
				Uri data = Uri.parse(path);
				install.setDataAndType(data, "application/vnd.android.package-archive");
				// Required because a receiver's context has no activity task to start into.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);

				SharedPreferences.Editor edit = sharedPreferences.edit();
				 // Removing the key stops a repeated broadcast for the same id from opening the
				 // installer again.
				 edit.remove(String.valueOf(reference));
				 edit.commit();
				 
				 LogUtils.i(20, "ItoReceiver find the update apk>>>>>>>>>> ");
	        }
	        
		 
		} catch (Exception e) {
			// Any failure, such as a missing row or null path, ends here, and the preference entry
			// is then left in place.
			LogUtils.w(19, "ItoReceiver: apk error>>>>>>>>>");
			
		}
		
		
		
	}
 
}
