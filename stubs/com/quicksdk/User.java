// Stand-in for QuickSDK's user centre (the SDK is served by no registry): login signs in a new
// guest at once; only a test's own call makes the next login cancel or fail.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
	private static final String TAG = "QuickSDK";
	private static final User instance = new User();

	private boolean cancelNext;
	private boolean failNext;
	private GameRoleInfo gameRoleInfo;
	private boolean createRole;

	public static User getInstance() {
		return instance;
	}

	/**
	 * Shows no login screen, where QuickSDK shows the channel's login and answers once the user
	 * acts.
	 */
	public void login(Activity activity) {
		Log.i(TAG, "login " + activity.getLocalClassName());
		boolean cancel = cancelNext;
		boolean fail = failNext;
		cancelNext = failNext = false;
		if (cancel) {
			QuickSDK.getInstance().loginNotifier.onCancel();
		} else if (fail) {
			QuickSDK.getInstance().loginNotifier.onFailed("login failed", "stand-in told to fail");
		} else {
			String uid = "guest-" + UUID.randomUUID().toString().substring(0, 8);
			QuickSDK.getInstance().loginNotifier.onSuccess(new UserInfo(uid, UUID.randomUUID().toString()));
		}
	}

	/** What the SDK's own menu does when the user logs out. */
	public void logout(Activity activity) {
		Log.i(TAG, "logout " + activity.getLocalClassName());
		QuickSDK.getInstance().logoutNotifier.onSuccess();
	}

	/**
	 * Kept here only for the getters; QuickSDK reports the role to its server.
	 */
	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
		Log.i(TAG, "setGameRoleInfo " + roleInfo.getGameRoleID() + " createRole=" + createRole);
		this.gameRoleInfo = roleInfo;
		this.createRole = createRole;
	}

	public GameRoleInfo getGameRoleInfo() {
		return gameRoleInfo;
	}

	public boolean isCreateRole() {
		return createRole;
	}

	/** For tests: the next login is cancelled by the user. */
	public void cancelNextLogin() {
		cancelNext = true;
	}

	/** For tests: the next login fails. */
	public void failNextLogin() {
		failNext = true;
	}
}
