/*
 * Robolectric tests that launch MainActivity and check, one behaviour per test, what it does with
 * QuickSDK's Sdk, User and Payment singletons, with the EgretNativeAndroid runtime it creates and
 * with the config server it asks for a game URL. Before any launch, setUp starts a GameServer on a
 * free loopback port, writes that port into the activity's config_gameUrl meta-data and reports
 * OpenGL ES 2.0. A test then launches the activity and pumps the main looper until the runtime
 * holds a URL. It plays the game's side through callFromGame and reads the app's answer through
 * lastSent, the SDK singletons or the QuickSDK and EgretNativeAndroid log tags.
 */
package com.g3.LongTail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** What the app does, each with a test, then the branches it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The game_url the server hands back; launchGame waits for the runtime to be initialised with
	 * it, and gameStartsWithServersUrlUnderLoadingView expects exactly this string.
	 */
	private static final String GAME_URL = "http://localhost/game/index.html";
	/**
	 * The __pay payload. pay "6.5" and price "3.25" are strings that tests expect as the doubles
	 * 6.5 and 3.25 in OrderInfo's amount and price, billNo B42 as the cp order id, itemId as the
	 * goods id and num 2 as the count. missingFieldReachesNoSdkCall removes the billNo entry by
	 * its exact text, so that text must stay as it is.
	 */
	private static final String ORDER = "{\"serverId\":3,\"serverName\":\"s\",\"pay\":\"6.5\",\"userId\":\"r1\",\"userName\":\"n\","
			+ "\"level\":1,\"billNo\":\"B42\",\"itemId\":\"gem\",\"num\":2,\"itemName\":\"g\",\"vip\":1,\"balance\":1,"
			+ "\"desc\":\"d\",\"price\":\"3.25\",\"createTime\":1500000000123}";
	/**
	 * The role payload for __onLogin, __onUpdate and __onRegister. createTime is in milliseconds,
	 * and tests expect "1500000000" as the role's create time, that is 1500000000123 / 1000 with
	 * the remainder dropped. roleReportsReachSdk swaps "r1" on each call, and
	 * missingFieldReachesNoSdkCall removes the uid entry by its exact text.
	 */
	private static final String ROLE = "{\"uid\":\"u\",\"userId\":\"r1\",\"name\":\"n\",\"serverId\":\"3\",\"serverName\":\"s\","
			+ "\"createTime\":1500000000123,\"level\":1,\"rank\":9,\"vip\":1,\"balance\":1}";

	/**
	 * The application Robolectric built from the manifest; launchInitsSdkWithManifestValues
	 * expects it to be a GameApplication.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * Runs before every test and before any launch, so the activity always reads the new port and
	 * sees ES 2.0; a test that needs other values changes them before it calls launch.
	 */
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, so tests never clash over one.
		serve(GameServer.start(0, GAME_URL));
		glEsVersion(0x20000);
	}

	@After
	public void tearDown() {
		// Stops whichever server the field holds last, including one a test swapped in through
		// serve; a delay of 0 waits for no open exchange.
		server.stop(0);
	}

	/** Points config_gameUrl at server. */
	private void serve(HttpServer server) throws Exception {
		this.server = server;
		PackageManager pm = app.getPackageManager();
		ActivityInfo ai = pm.getActivityInfo(new ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA);
		ai.metaData.putString("config_gameUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		shadowOf(pm).addOrUpdateActivity(ai);
	}

	/**
	 * reqGlEsVersion holds the major version in its upper 16 bits and the minor in the lower ones,
	 * so 0x20000 is ES 2.0 and 0x10000 is ES 1.0; checkGlEsVersion accepts 0x20000 and above.
	 */
	private void glEsVersion(int version) {
		ConfigurationInfo ci = new ConfigurationInfo();
		ci.reqGlEsVersion = version;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
	}

	private void launch() {
		// setup() takes the activity through create, start and resume before it returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void launchGame() throws Exception {
		launch();
		runFor(5000);
	}

	/** Runs the main looper until the game is initialised, for millis at most. */
	private void runFor(int millis) throws Exception {
		// At most millis / 100 rounds, so runFor(5000) gives 50. Each round sleeps 50 ms of real
		// time so that work on other threads can finish, then runs 100 ms of looper time so that
		// posted callbacks and due timers run. The loop ends early once the newest runtime has a
		// URL, and it returns without failing when time runs out, so callers assert the outcome
		// themselves.
		for (int i = 0; i < millis / 100 && game().getUrl() == null; i++) {
			Thread.sleep(50);
			idle(100);
		}
	}

	private void idle(int millis) {
		// Robolectric's main looper is paused: only this call moves its clock and runs the tasks
		// that fall due, such as the one-second loading text tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private EgretNativeAndroid game() {
		// Always the runtime of the latest launch, because each new EgretNativeAndroid replaces
		// the one kept before.
		return EgretNativeAndroid.last();
	}

	private JSONObject lastSent(String name) throws Exception {
		// Parses the message the app last sent to the game under name as a JSON object.
		return new JSONObject(game().lastSent(name));
	}

	private List<String> logs(String tag) {
		// Message texts only, in logging order, for every line logged under tag since the test
		// began.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * Expects the manifest's product-code and product-key to reach Sdk.init, and onCreate to be
	 * passed on.
	 */
	@Test
	public void launchInitsSdkWithManifestValues() {
		launch();
		assertTrue(app instanceof GameApplication);
		assertTrue(logs("QuickSDK").contains("init MainActivity productCode=product-code productKey=product-key"));
		assertTrue(logs("QuickSDK").contains("onCreate MainActivity"));
	}

	/**
	 * Expects the loading text to gain one dot per second up to three and then wrap to one: ".",
	 * "..", "...", ".". After the first __login the view is invisible, and one second later the
	 * text is back to a single dot.
	 */
	@Test
	public void loadingTextCyclesUntilFirstLogin() throws Exception {
		launch();
		View loading = activity.viewLoading;
		TextView text = loading.findViewById(R.id.textView3);
		for (String dots : new String[] {".", "..", "...", "."}) {
			idle(1000);
			assertEquals("游戏启动中，请稍等" + dots, text.getText().toString());
		}
		// Waits for the runtime to be initialised; callFromGame calls nothing for a name that no
		// interface is registered under.
		runFor(5000);
		game().callFromGame("__login", "");
		assertEquals(View.INVISIBLE, loading.getVisibility());
		idle(1000);
		assertEquals("游戏启动中，请稍等.", text.getText().toString());
	}

	/**
	 * Expects the server's game_url in the runtime, with the runtime's root layout as the first
	 * child of the content view and the loading view after it, so the loading view is drawn over
	 * the game.
	 */
	@Test
	public void gameStartsWithServersUrlUnderLoadingView() throws Exception {
		launchGame();
		assertEquals(GAME_URL, game().getUrl());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(game().getRootFrameLayout(), content.getChildAt(0));
		assertSame(activity.viewLoading, content.getChildAt(1));
	}

	@Test
	public void bodyWithoutGameUrlStaysLoading() throws Exception {
		// The server from setUp is replaced by one whose data object has no game_url; serve keeps
		// the new server for tearDown to stop.
		server.stop(0);
		serve(GameServer.serve(0, "{\"data\":{}}"));
		launch();
		TextView text = activity.viewLoading.findViewById(R.id.textView3);
		// Expects the runtime never to be initialised and the loading text to keep changing after
		// 3000 ms of waiting.
		runFor(3000);
		assertNull(game().getUrl());
		String before = text.getText().toString();
		idle(1000);
		assertNotEquals(before, text.getText().toString());
	}

	@Test
	public void noGlEsShowsToastAndRegistersNothing() throws Exception {
		// 0x10000 is ES 1.0, below the 0x20000 that checkGlEsVersion needs. The test expects the
		// toast, no initialise call and no registered __login, so callFromGame returns false.
		glEsVersion(0x10000);
		launch();
		runFor(1000);
		assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
		assertNull(game().getUrl());
		assertFalse(game().callFromGame("__login", ""));
	}

	/**
	 * Expects code 0 and a token object with a non-empty uid and token, ProductCode from the
	 * manifest and channelId equal to Extend.CHANNEL_TYPE. It also expects viewLoading to be
	 * cleared to null after the first successful login.
	 */
	@Test
	public void loginSendsTokenToGame() throws Exception {
		launchGame();
		game().callFromGame("__login", "");
		assertEquals(0, lastSent("__login").getInt("code"));
		JSONObject token = lastSent("__login").getJSONObject("token");
		assertFalse(token.getString("uid").isEmpty() || token.getString("token").isEmpty());
		assertEquals("product-code", token.getString("ProductCode"));
		assertEquals(Extend.CHANNEL_TYPE, token.getInt("channelId"));
		assertNull(activity.viewLoading);
	}

	/**
	 * Expects a cancelled login to send code -2 and a failed one code -1, each with an empty token
	 * string.
	 */
	@Test
	public void loginCancelFailureAndRepeat() throws Exception {
		launchGame();
		View loading = activity.viewLoading;
		User.getInstance().cancelNextLogin();
		game().callFromGame("__login", "");
		assertEquals(-2, lastSent("__login").getInt("code"));
		assertEquals("", lastSent("__login").getString("token"));
		// Shown again so that the last check proves a failed login leaves the loading view as it
		// is rather than hiding it.
		loading.setVisibility(View.VISIBLE);
		User.getInstance().failNextLogin();
		game().callFromGame("__login", "");
		assertEquals(-1, lastSent("__login").getInt("code"));
		assertEquals("", lastSent("__login").getString("token"));
		assertEquals(View.VISIBLE, loading.getVisibility());
	}

	/**
	 * User.logout calls the logout notifier at once, and the test expects the app to log in again.
	 * Every login makes a random guest uid, so the newest __login differs from the first.
	 */
	@Test
	public void logoutLogsInAgain() throws Exception {
		launchGame();
		game().callFromGame("__login", "");
		String uid = lastSent("__login").getJSONObject("token").getString("uid");
		User.getInstance().logout(activity);
		assertNotEquals(uid, lastSent("__login").getJSONObject("token").getString("uid"));
	}

	/**
	 * Expects the order's fields, and a role built from the order's userId and createTime, to
	 * reach Payment.pay. It expects code -2 back, because Payment reports an order as failed
	 * unless it is told to pay or cancel it.
	 */
	@Test
	public void payHandsOrderAndRoleToSdk() throws Exception {
		launchGame();
		game().callFromGame("__pay", ORDER);
		OrderInfo order = Payment.getInstance().getOrderInfo();
		assertEquals("B42", order.getCpOrderID());
		assertEquals("gem", order.getGoodsID());
		assertEquals(6.5, order.getAmount(), 0.001);
		assertEquals(3.25, order.getPrice(), 0.001);
		assertEquals(2, order.getCount());
		GameRoleInfo role = Payment.getInstance().getRoleInfo();
		assertEquals("r1", role.getGameRoleID());
		assertEquals("1500000000", role.getRoleCreateTime());
		assertEquals(-2, lastSent("__pay").getInt("code"));
	}

	/**
	 * payNextOrder and cancelNextOrder each affect one pay call only. The expected codes are 0 for
	 * paid and -1 for cancelled, against -2 for failed in payHandsOrderAndRoleToSdk.
	 */
	@Test
	public void paidAndCancelledOrders() throws Exception {
		launchGame();
		Payment.getInstance().payNextOrder();
		game().callFromGame("__pay", ORDER);
		assertEquals(0, lastSent("__pay").getInt("code"));
		Payment.getInstance().cancelNextOrder();
		game().callFromGame("__pay", ORDER);
		assertEquals(-1, lastSent("__pay").getInt("code"));
	}

	/**
	 * Each call carries its own role id, r0, r1 or r2, so the check proves that this call reached
	 * setGameRoleInfo; only __onRegister, at i == 2, is expected to mark the role as created.
	 */
	@Test
	public void roleReportsReachSdk() throws Exception {
		launchGame();
		String[] calls = {"__onLogin", "__onUpdate", "__onRegister"};
		for (int i = 0; i < calls.length; i++) {
			game().callFromGame(calls[i], ROLE.replace("r1", "r" + i));
			assertEquals("r" + i, User.getInstance().getGameRoleInfo().getGameRoleID());
			assertEquals("1500000000", User.getInstance().getGameRoleInfo().getRoleCreateTime());
			assertEquals(i == 2, User.getInstance().isCreateRole());
		}
	}

	/**
	 * Expects a __pay without billNo to reach no Payment.pay and to send nothing back, and an
	 * __onRegister without uid to leave the role untouched. assertSame compares against the
	 * instance held before the call, which may be null.
	 */
	@Test
	public void missingFieldReachesNoSdkCall() throws Exception {
		launchGame();
		OrderInfo order = Payment.getInstance().getOrderInfo();
		game().callFromGame("__pay", ORDER.replace("\"billNo\":\"B42\",", ""));
		assertSame(order, Payment.getInstance().getOrderInfo());
		assertNull(game().lastSent("__pay"));
		GameRoleInfo role = User.getInstance().getGameRoleInfo();
		game().callFromGame("__onRegister", ROLE.replace("\"uid\":\"u\",", ""));
		assertSame(role, User.getInstance().getGameRoleInfo());
	}

	@Test
	public void clipboardTakesText() throws Exception {
		launchGame();
		game().callFromGame("__clipboard", "invite 123");
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite 123", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * Expects the back key to be consumed, sent to the game as an empty __onKeyback message, and
	 * not to finish the activity. The second launch makes a new activity whose Sdk.init fails, and
	 * back must still be consumed there.
	 */
	@Test
	public void backKeyGoesToGame() throws Exception {
		launchGame();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("", game().lastSent("__onKeyback"));
		assertFalse(activity.isFinishing());
		Sdk.getInstance().failNextInit();
		launch();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}

	/**
	 * System.exit would end the test JVM, so the test installs a SecurityManager whose checkExit
	 * records the status and throws instead; this needs a JDK that still allows installing one at
	 * run time.
	 */
	@Test
	@SuppressWarnings("removal")
	public void exitEndsGameSdkAndProcess() throws Exception {
		launchGame();
		SecurityManager old = System.getSecurityManager();
		// Starts at -1, so a 0 afterwards shows that exit(0) was attempted.
		int[] status = {-1};
		System.setSecurityManager(new SecurityManager() {
			// Allows every permission, including the one needed to put the old manager back in
			// finally.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException();
			}
		});
		// The SecurityException from checkExit travels out through System.exit and callFromGame
		// and is swallowed; the old manager is restored whatever happens.
		try {
			game().callFromGame("__onExit", "");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
		// Expects one __onExit to give exit status 0, the runtime's exitGame, a finishing activity
		// and Sdk.exit.
		assertEquals(0, status[0]);
		assertTrue(logs("EgretNativeAndroid").contains("exitGame"));
		assertTrue(activity.isFinishing());
		assertTrue(logs("QuickSDK").contains("exit MainActivity"));
	}

	@Test
	public void lifecycleReachesRuntimeAndSdk() throws Exception {
		launchGame();
		controller.pause().resume().stop().restart().newIntent(new Intent("again"));
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		controller.pause().stop().destroy();
		List<String> sdk = logs("QuickSDK");
		for (String call : new String[] {"onPause", "onResume", "onStop", "onRestart", "onStart", "onDestroy"}) {
			assertTrue(call, sdk.contains(call + " MainActivity"));
		}
		assertTrue(sdk.contains("onNewIntent Intent { act=again }"));
		// RESULT_OK is -1, hence resultCode=-1 in the expected line, and the null data prints as
		// "null".
		assertTrue(sdk.contains("onActivityResult MainActivity requestCode=7 resultCode=-1 data=null"));
		// Expects the activity's pause and resume to reach the runtime.
		assertTrue(logs("EgretNativeAndroid").containsAll(List.of("pause", "resume")));
	}
}
