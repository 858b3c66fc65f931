// Stand-in for QuickSDK's channel information (the SDK is served by no registry).
package com.quicksdk;

public class Extend {
	/** The channel number that the stand-in reports. */
	public static final int CHANNEL_TYPE = 1;

	private static final Extend instance = new Extend();

	public static Extend getInstance() {
		return instance;
	}

	public int getChannelType() {
		// Always 1 here, where QuickSDK reports the channel the app is packaged for.
		return CHANNEL_TYPE;
	}
}
