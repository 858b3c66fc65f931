/*
 * Two static helpers for an activity. One reads a value from the activity's manifest meta-data as
 * text. The other runs an HTTP request on a new thread and hands the response body back on the
 * main thread through CallBack. They share only the log tag and keep no state between calls.
 */
package com.g3.LongTail;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
	private static final String TAG = "Util";

	/**
	 * Receives the response body of httpRequest, always on the main looper; it is never called
	 * when the request fails, so a caller gets no signal of failure.
	 */
	public interface CallBack {
		void funciton(String message);
	}

	/** The value of a <meta-data> of the activity in the manifest, "" when it has none. */
	public static String getMetaDataFromActivity(Activity activity, String name) {
		try {
			// aapt stores a number-like value as a number, so it is read as an object
			Object value = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
					PackageManager.GET_META_DATA).metaData.get(name);
			// A number stored by aapt comes back as its decimal text, so 42 gives "42"; a key the
			// Bundle lacks gives null, which becomes "" so callers never see null.
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			// A missing activity also gives "", so callers cannot tell it from an empty or absent
			// value.
			Log.e(TAG, "==> no meta-data " + name, e);
			return "";
		}
	}

	/** Sends the request off the main thread; the body goes to the callback on the main thread. */
	public static void httpRequest(final String url, final CallBack callBack, final String method) {
		// Bound to the main looper whatever thread calls httpRequest, so the callback always runs
		// on the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					final String body;
					// getInputStream throws an IOException for an error status such as 404, so
					// error bodies never reach the callback.
					try (InputStream in = conn.getInputStream()) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) != -1; ) {
							out.write(buf, 0, n);
						}
						// Decoded as UTF-8 whatever charset the response declares.
						body = out.toString("UTF-8");
					} finally {
						// Runs whether reading succeeded or threw, so the connection is released
						// on both paths.
						conn.disconnect();
					}
					// The body is final so the posted Runnable can capture it; the callback runs
					// only after the whole body has been read.
					main.post(new Runnable() {
						public void run() {
							callBack.funciton(body);
						}
					});
				} catch (IOException e) {
					// A malformed URL, a refused connection or an error status ends here: it is
					// logged and the callback is skipped.
					Log.e(TAG, "==> " + method + " " + url + " failed", e);
				}
			}
		}).start();
	}
}
