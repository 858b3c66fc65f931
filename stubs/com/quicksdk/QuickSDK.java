// Stand-in for QuickSDK's settings and notifier holder (the SDK is served by no registry).
package com.quicksdk;

import android.util.Log;

import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

public class QuickSDK {
	private static final QuickSDK instance = new QuickSDK();

	InitNotifier initNotifier;
	LoginNotifier loginNotifier;
	LogoutNotifier logoutNotifier;
	PayNotifier payNotifier;

	public static QuickSDK getInstance() {
		return instance;
	}

	/**
	 * Only logs here; QuickSDK uses the setting to orient its own screens.
	 */
	public void setIsLandScape(boolean landScape) {
		Log.i("QuickSDK", "setIsLandScape " + landScape);
	}

	public void setInitNotifier(InitNotifier notifier) {
		initNotifier = notifier;
	}

	public void setLoginNotifier(LoginNotifier notifier) {
		loginNotifier = notifier;
	}

	public void setLogoutNotifier(LogoutNotifier notifier) {
		logoutNotifier = notifier;
	}

	public void setPayNotifier(PayNotifier notifier) {
		payNotifier = notifier;
	}
}
