// Stand-in for the Egret native runtime (an engine and renderer no registry serves): it loads and
// draws nothing, keeps what it is given and sent, and callFromGame plays the game's side of a call.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
	private static final String TAG = "EgretNativeAndroid";
	private static EgretNativeAndroid last;

	public final Config config = new Config();
	private final Context context;
	private final FrameLayout rootFrameLayout;
	private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
	private final Map<String, String> sent = new HashMap<>();
	private String url;

	/**
	 * No Config field is read here; the Egret runtime applies them when it starts the game.
	 */
	public static class Config {
		public boolean showFPS;
		public int fpsLogTime;
		public boolean disableNativeRender;
		public boolean clearCache;
		public long loadingTimeout;
		public boolean immersiveMode;
		public boolean useCutout;
	}

	public EgretNativeAndroid(Context context) {
		this.context = context;
		rootFrameLayout = new FrameLayout(context);
		last = this;
	}

	/** The runtime created last, which a run or test plays the game against. */
	public static EgretNativeAndroid last() {
		return last;
	}

	public boolean checkGlEsVersion() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	public void initialize(String url) {
		Log.i(TAG, "initialize " + url);
		this.url = url;
	}

	public FrameLayout getRootFrameLayout() {
		return rootFrameLayout;
	}

	public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
		interfaces.put(name, nativeInterface);
	}

	/**
	 * Delivers nothing and keeps only the latest message per name, where the runtime passes the
	 * message to the game's matching handler.
	 */
	public void callExternalInterface(String name, String message) {
		Log.i(TAG, "to game " + name + ": " + message);
		sent.put(name, message);
	}

	/** The game calls the interface registered as name; false when none is. */
	public boolean callFromGame(String name, String message) {
		INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
		if (nativeInterface == null) {
			return false;
		}
		nativeInterface.callback(message);
		return true;
	}

	public String getUrl() {
		return url;
	}

	/** What the app last sent to the game as name; null if nothing. */
	public String lastSent(String name) {
		return sent.get(name);
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void exitGame() {
		Log.i(TAG, "exitGame");
	}
}
