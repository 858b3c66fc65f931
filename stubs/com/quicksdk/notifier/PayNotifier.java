// Stand-in for QuickSDK's payment callback (the SDK is served by no registry).
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

	void onCancel(String cpOrderID);

	void onFailed(String cpOrderID, String errorMsg, String errorCode);
}
