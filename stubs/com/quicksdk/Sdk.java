// Stand-in for QuickSDK's init and lifecycle entry (the SDK is served by no registry):
// init succeeds unless a test's own call makes the next one fail; every call logs what it was given.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Sdk {
	private static final String TAG = "QuickSDK";
	private static final Sdk instance = new Sdk();

	private boolean failNext;

	public static Sdk getInstance() {
		return instance;
	}

	public void init(Activity activity, String productCode, String productKey) {
		Log.i(TAG, "init " + activity.getLocalClassName() + " productCode=" + productCode + " productKey=" + productKey);
		if (failNext) {
			failNext = false;
			QuickSDK.getInstance().initNotifier.onFailed("init failed", "stand-in told to fail");
			return;
		}
		QuickSDK.getInstance().initNotifier.onSuccess();
	}

	/**
	 * This call and the lifecycle calls below only log, where QuickSDK passes them on to the
	 * channel's SDK.
	 */
	public void onCreate(Activity activity) {
		log("onCreate", activity);
	}

	public void onStart(Activity activity) {
		log("onStart", activity);
	}

	public void onRestart(Activity activity) {
		log("onRestart", activity);
	}

	public void onResume(Activity activity) {
		log("onResume", activity);
	}

	public void onPause(Activity activity) {
		log("onPause", activity);
	}

	public void onStop(Activity activity) {
		log("onStop", activity);
	}

	public void onDestroy(Activity activity) {
		log("onDestroy", activity);
	}

	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent " + intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + activity.getLocalClassName() + " requestCode=" + requestCode
				+ " resultCode=" + resultCode + " data=" + data);
	}

	public void exit(Activity activity) {
		log("exit", activity);
	}

	/** For tests: the next init fails. */
	public void failNextInit() {
		failNext = true;
	}

	private void log(String call, Activity activity) {
		Log.i(TAG, call + " " + activity.getLocalClassName());
	}
}
