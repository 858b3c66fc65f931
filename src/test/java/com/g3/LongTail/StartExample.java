/*
 * Starts the app once, as a test that asserts nothing. It reads config_gameUrl from the manifest
 * unchanged, runs a GameServer on that URL's port answering with a local game URL, reports OpenGL
 * ES 2.0, launches MainActivity and pumps the main looper until the runtime has a URL or time runs
 * out.
 */
package com.g3.LongTail;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import gameserver.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.time.Duration;

/** The start (README): the host's part, on a device with OpenGL ES 2.0, printing the app's log. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// Set before launch so that every log line of the run is printed.
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		// The manifest's URL needs an explicit port: URI.getPort gives -1 without one, and the
		// server cannot bind to that.
		String configGameUrl = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class),
				PackageManager.GET_META_DATA).metaData.getString("config_gameUrl");
		GameServer.start(URI.create(configGameUrl).getPort(), "http://localhost/game/index.html");
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

		Robolectric.buildActivity(MainActivity.class).setup();
		// At most 100 rounds, which is 5 s of real sleep for other threads and 10 s of looper
		// time.
		for (int i = 0; i < 100 && EgretNativeAndroid.last().getUrl() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
