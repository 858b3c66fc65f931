// Stand-in for QuickSDK's logout callback (the SDK is served by no registry).
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String error, String msg);
}
