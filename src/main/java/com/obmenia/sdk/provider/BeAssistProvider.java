/*
 * A FileProvider subclass that only writes an info log when the provider is created, then leaves
 * all setup and file sharing to the base class.
 */
package com.obmenia.sdk.provider;

import android.support.v4.content.FileProvider;

import com.obmenia.sdk.log.Log;

public class BeAssistProvider extends FileProvider {
	
	/*------------------------------------------------------------------------------------------
	 * 方法
	 -----------------------------------------------------------------------------------------*/
	
	@Override
	public boolean onCreate() {
		Log.i("application BeAssistProvider");
		return super.onCreate();
	}
}
