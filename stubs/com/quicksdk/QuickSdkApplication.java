// Stand-in for QuickSDK's application base class (the SDK is served by no registry).
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
