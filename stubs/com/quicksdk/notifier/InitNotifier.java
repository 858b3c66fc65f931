// Stand-in for QuickSDK's init callback (the SDK is served by no registry).
package com.quicksdk.notifier;

public interface InitNotifier {
	void onSuccess();

	void onFailed(String msg, String error);
}
