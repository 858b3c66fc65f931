/*
 * Application entry point that leaves all startup work to the QuickSdkApplication parent.
 */
package com.g3.LongTail;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
