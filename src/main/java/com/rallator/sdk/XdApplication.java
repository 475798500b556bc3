/*
 * Hands the application to DataUtil right after the platform's own onCreate runs.
 */
package com.rallator.sdk;

import android.app.Application;

import com.weltazo.sdk.DataUtil;

public class XdApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DataUtil.applicationOnCreate(this);

	}

}
