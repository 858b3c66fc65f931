/*
 * Hosts an Egret native game inside an Android activity and connects it to QuickSDK for login,
 * payment, role reporting and exit. onCreate reads the product code, product key and config URL
 * from activity meta-data, registers an init notifier and starts SDK init. Only a successful init
 * calls initEgretGame. That method shows a loading view, POSTs for the game URL and polls until
 * the URL arrives, then starts the Egret player. It also registers the named external interfaces
 * that the game script uses to reach sdkLogin, pay, report, exitGame and the clipboard. SDK
 * results go back to the game as JSON on the "__login" and "__pay" interfaces, and every lifecycle
 * callback is forwarded to Sdk.
 */
package com.g3.LongTail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private final String TAG = "MainActivity";
	/**
	 * Created in initEgretGame after SDK init succeeds and stays null before that, which is why
	 * the key and lifecycle handlers check it.
	 */
	private EgretNativeAndroid nativeAndroid;
	/**
	 * Loading overlay; the __login handler nulls it after hiding it, so the hide and timer stop
	 * happen only once.
	 */
	View viewLoading;
	/**
	 * Empty until the config request callback stores data.game_url; the polling runnable in
	 * initEgretGame waits on it.
	 */
	private String gameUrl = "";
	/**
	 * Index into the three loading texts, advanced once per second by the timer runnable.
	 */
	private int timeCount = 0;
	/**
	 * Also sent to the game inside the login token as "ProductCode".
	 */
	private String productCode ="";
	private String productKey ="";
	/**
	 * Endpoint that is POSTed to fetch the JSON holding the game URL.
	 */
	private String config_gameUrl ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These values must be read before Sdk init, because init takes the product code and key.
		productCode = Util.getMetaDataFromActivity(this,"sdk_productCode");
		productKey = Util.getMetaDataFromActivity(this,"sdk_productKey");
		config_gameUrl = Util.getMetaDataFromActivity(this,"config_gameUrl");

		Log.d(TAG, productCode);

		// 设置游戏横竖屏 true：横屏，false:竖屏
		QuickSDK.getInstance().setIsLandScape(false);

		// 初始化回调
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "==> SDK初始化成功");

				//然后再初始化egret游戏
				initEgretGame();
			}

			@Override
			public void onFailed(String msg, String error) {
				Log.e(TAG, "==> SDK初始化失败");
			}
		});

		// 初始化sdk
		Sdk.getInstance().init(this, productCode, productKey);

		// oncreate 必需
		Sdk.getInstance().onCreate(this);
	}

	/**
	 * Runs from the SDK init success callback; it builds the loading UI, fetches the URL, starts
	 * the game once the URL is known, and binds the interfaces the script calls.
	 */
	private void initEgretGame(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the text timer updates a view that appears only when the
		// poll runnable adds it on top of the Egret root layout.
		viewLoading = inflater.inflate(R.layout.loading,null);

		TextView tex = viewLoading.findViewById(R.id.textView3);

		final String [] timeTxt = {"游戏启动中，请稍等.", "游戏启动中，请稍等..", "游戏启动中，请稍等..."};

		// Both handlers created in this method use the looper of the thread that runs
		// initEgretGame.
		final Handler timeOut = new Handler();
		final Runnable timeOutrunnable = new Runnable(){
			public void run(){
				// Cycles timeCount 0, 1, 2, then resets, so the dots go 1, 2, 3, 1 every 1000 ms.
				// The timer only stops when __login removes it or the activity is destroyed.
				if(isDestroyed()){
					return;
				}
				if(timeCount > 2){
					timeCount = 0;
				}
				tex.setText(timeTxt[timeCount]);
				timeCount = timeCount+1;
				timeOut.postDelayed(this, 1000);
			}
		};

		timeOut.postDelayed(timeOutrunnable, 1000);

		nativeAndroid = new EgretNativeAndroid(this);
		// If the GL ES check fails, only a toast is shown: no URL is fetched, no interfaces are
		// bound, and the text timer keeps ticking on an unattached view.
		if (nativeAndroid.checkGlEsVersion()) {
			nativeAndroid.config.showFPS = false;
			nativeAndroid.config.fpsLogTime = 30;
			nativeAndroid.config.disableNativeRender = false;
			nativeAndroid.config.clearCache = false;
			// 当外部接口在设定时间内未被调用，则显示错误页面。单位：毫秒，0为不检查。
			nativeAndroid.config.loadingTimeout = 0;

			nativeAndroid.config.immersiveMode = true; // 是否隐藏底部虚拟导航按键
			nativeAndroid.config.useCutout = true;

			// 等待游戏地址获取完成后再启动游戏
			final Handler handler = new Handler();
			Runnable runnable = new Runnable(){
				public void run(){
					// Polls every 100 ms until the fetch callback below sets gameUrl or the activity
					// is destroyed. If the request or its JSON parse fails, gameUrl is never set, so
					// the game never starts and the loading text keeps cycling.
					if(isDestroyed()){
						return;
					}
					if(gameUrl =="" ){
						handler.postDelayed(this, 100);
					}else{
						// Removing pending copies and not reposting ends the poll after the first
						// tick that sees a URL.
						handler.removeCallbacks(this);

						// The player's root layout replaces the activity content, and the overlay
						// is then added full screen on top, so it hides the game until __login
						// makes it invisible.
						nativeAndroid.initialize(gameUrl);

						setContentView(nativeAndroid.getRootFrameLayout());

						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						params.gravity = Gravity.CENTER;

						MainActivity.this.addContentView(viewLoading, params);
					}
				}
			};

			// The poll is scheduled before the request starts, so whenever the response lands, a
			// later tick picks up the URL.
			handler.postDelayed(runnable, 100);

			// The response must look like {"data":{"game_url":"..."}}; a missing object or key
			// throws JSONException, which is only printed.
			Util.httpRequest(this.config_gameUrl,new Util.CallBack() {
				public void funciton(String message) {
					Log.d(TAG, "==> get:"+message);
					try {
						JSONObject object = new JSONObject(message);
						JSONObject data = object.getJSONObject("data");
						gameUrl = data.getString("game_url");

						Log.d(TAG, "==> gameUrl:"+gameUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			},"POST");

			// A successful logout starts a new login at once, sending the player back through the
			// login flow; a failed logout is ignored.
			QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {

				@Override
				public void onSuccess() {

					sdkLogin();
				}

				@Override
				public void onFailed(String error, String msg) {

				}

			});

			//监听游戏加载完成，准备完成后调sdk登录
			nativeAndroid.setExternalInterface("__login", new INativePlayer.INativeInterface(){
				@Override
				public void callback(String message){
					Log.d(TAG, "==> 游戏加载完成，调用登录接口");
					sdkLogin();

					// Later "__login" calls, for example after a re-login, still start sdkLogin
					// but skip this block because viewLoading is already null.
					if(viewLoading != null){
						viewLoading.setVisibility(View.INVISIBLE);
						timeOut.removeCallbacks(timeOutrunnable);
						viewLoading = null;
					}

				};
			});

			// The raw order JSON from the script goes straight to pay, which does all the parsing.
			nativeAndroid.setExternalInterface("__pay", new INativePlayer.INativeInterface(){
				@Override
				public void callback(String message){
					pay(message);
				};
			});

			// The three role interfaces differ only in the type string; only "create_role" makes
			// report pass true to setGameRoleInfo.
			nativeAndroid.setExternalInterface("__onLogin", new INativePlayer.INativeInterface(){
				@Override
				public void callback(String message){
					report(message,"login");
				};
			});

			nativeAndroid.setExternalInterface("__onUpdate", new INativePlayer.INativeInterface(){
				@Override
				public void callback(String message){
					report(message,"level");
				};
			});

			nativeAndroid.setExternalInterface("__onRegister", new INativePlayer.INativeInterface(){
				@Override
				public void callback(String message){
					report(message,"create_role");
				};
			});

			// Ends the whole process; see exitGame.
			nativeAndroid.setExternalInterface("__onExit", new INativePlayer.INativeInterface(){
				@Override
				public void callback(String message){
					exitGame();
				};
			});

			// The game's text is copied as plain text under a fixed label.
			nativeAndroid.setExternalInterface("__clipboard", new INativePlayer.INativeInterface(){
				@Override
				public void callback(String message){
					ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText("Label", message);
					cm.setPrimaryClip(mClipData);
				};
			});
		} else {
			Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Each call replaces the login notifier, so only the latest one reports. Codes sent on
	 * "__login" are 0 with a token object on success, -2 on cancel and -1 on failure, both failure
	 * cases with an empty token.
	 */
	public void sdkLogin() {

		Log.i(TAG, "==> 调起登录接口");
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {

			@Override
			public void onSuccess(final UserInfo userInfo) {
				Log.i(TAG, "==>  登录成功");

				try {
					JSONObject token = new JSONObject();
					// Success payload:
					// {"code":0,"token":{"token":...,"uid":...,"ProductCode":...,"channelId":...}}.
					token.put("token", userInfo.getToken());
					token.put("uid",userInfo.getUID());
					token.put("ProductCode",productCode);
					token.put("channelId", Extend.getInstance().getChannelType());
					JSONObject json = new JSONObject();
					json.put( "code", 0);
					json.put("token", token);
					nativeAndroid.callExternalInterface("__login", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "==>  登录失败");
				try {
					JSONObject json = new JSONObject();
					json.put( "code", -2);
					json.put("token", "");
					nativeAndroid.callExternalInterface("__login", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String error, final String msg) {
				Log.i(TAG, "==>  登录失败");
				try {
					JSONObject json = new JSONObject();
					json.put( "code", -1);
					json.put("token", "");
					nativeAndroid.callExternalInterface("__login", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Login starts only after its notifier is in place.
		User.getInstance().login(this);
	}

	/**
	 * Parses the game's order JSON into role and order info. A missing or mistyped key aborts with
	 * a log before any payment starts. "pay" and "price" arrive as strings and are parsed as
	 * floats, so "6.00" becomes 6.0.
	 */
	public void pay(String msg) {
		Log.i(TAG, "==> sdk下单:" + msg);
		GameRoleInfo roleInfo = new GameRoleInfo();
		OrderInfo orderInfo = new OrderInfo();
		try {

			JSONObject json = new JSONObject(msg);
			int serverId = json.getInt("serverId");
			String serverName = json.getString("serverName");
			float money = Float.parseFloat(json.getString("pay"));
			String roleId = json.getString("userId");
			String roleName = json.getString("userName");
			int level = json.getInt("level");
			String orderNo = json.getString("billNo");
			String itemId = json.getString("itemId");
			int num =  json.getInt("num");
			String name = json.getString("itemName");
			int vip = json.getInt("vip");
			int balance = json.getInt("balance");
			String desc = json.getString("desc");
			float price = Float.parseFloat(json.getString("price"));
			Long createTime = json.getLong("createTime");
			// createTime is in milliseconds and is sent as whole seconds, so 1700000000123 becomes
			// "1700000000".
			String dateStr = Long.toString(createTime / 1000);

			// 必传参数
			// 账号(角色)所在服务器编号
			roleInfo.setServerID(serverId + "");
			// 角色所在服务器名称
			roleInfo.setServerName(serverName);
			// 游戏(账号)中角色名
			roleInfo.setGameRoleName(roleName);
			// 角色ID
			roleInfo.setGameRoleID(roleId);
			// 角色等级
			roleInfo.setGameUserLevel(level + "");
			// 当前角色VIP 等级
			roleInfo.setVipLevel(vip + "");
			// 当前游戏账号的余额
			roleInfo.setGameBalance(balance + "");

			// 非必传参数
			roleInfo.setPartyName("");
			roleInfo.setRoleCreateTime(dateStr);

			orderInfo.setCpOrderID(orderNo);
			orderInfo.setGoodsName(name);
			orderInfo.setCount(num);
			orderInfo.setAmount(money);
			orderInfo.setGoodsID(itemId);
			orderInfo.setGoodsDesc(desc);
			orderInfo.setPrice(price);
			orderInfo.setExtrasParams("");

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "==> 充值接口调用异常，参数缺失");
			return;
		}

		// Pay results reach the game on "__pay" as 0 for success, -1 for cancel and -2 for
		// failure, which is the reverse of login's cancel and failure codes.
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			/**
			 * 支付成功
			 * @param sdkOrderID SDK订单号
			 * @param cpOrderID	你本次交易的订单ID
			 * @param extrasParams 支付时你传过去的扩展参数
			 */
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID,
								  String extrasParams) {
				Log.d(TAG, "支付成功");
				JSONObject json = new JSONObject();
				try {
					json.put("code",0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				nativeAndroid.callExternalInterface("__pay", json.toString());

			}
			/**
			 * 取消支付
			 * @param cpOrderID	你本次交易的订单ID
			 */
			@Override
			public void onCancel(String cpOrderID) {
				Log.d(TAG, "支付取消");
				JSONObject json = new JSONObject();
				try {
					json.put("code",-1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				nativeAndroid.callExternalInterface("__pay", json.toString());

			}
			/**
			 * 支付失败
			 * @param cpOrderID	你本次交易的订单ID
			 */
			@Override
			public void onFailed(String cpOrderID, String errorMsg, String errorCode) {
				Log.d(TAG, "支付失败");
				JSONObject json = new JSONObject();
				try {
					json.put("code",-2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				nativeAndroid.callExternalInterface("__pay", json.toString());

			}
		});

		// Reached only when every field parsed; the notifier was set just above, so it receives
		// this order's result.
		Payment.getInstance().pay(this, orderInfo, roleInfo);
	}

	/**
	 * Builds a GameRoleInfo from the game's JSON and hands it to the SDK. "uid" is read only to
	 * make a message without it fail, and the party, gender and profession fields get fixed
	 * values. Any parse error means nothing is reported.
	 */
	private void report(String msg,String type) {
		Log.i(TAG, "==> 上报数据:" + msg + ", type:" + type);
		try {
			JSONObject json = new JSONObject(msg);
			// 必需字段，缺失时抛出异常
			json.getString("uid");
			String userId = json.getString("userId");
			String name = json.getString("name");
			String serverId = json.getString("serverId");
			String serverName = json.getString("serverName");
			Long createTime = json.getLong("createTime");
			// Same millisecond-to-second conversion as in pay: 1700000000123 becomes "1700000000".
			String dateStr = Long.toString(createTime / 1000);
			int level = json.getInt("level");
			Long rank = json.getLong("rank");
			int vip = json.getInt("vip");
			int balance = json.getInt("balance");

			GameRoleInfo roleInfo = new GameRoleInfo();
			// 账号(角色)所在服务器编号
			roleInfo.setServerID(serverId);
			// 角色所在服务器名称
			roleInfo.setServerName(serverName);
			// 游戏中角色名
			roleInfo.setGameRoleName(name);
			// 角色ID
			roleInfo.setGameRoleID(userId);
			// 当前游戏账号的余额
			roleInfo.setGameBalance(balance + "");
			// 当前角色VIP 等级
			roleInfo.setVipLevel(vip +"");

			// 角色等级
			roleInfo.setGameUserLevel(level + "");
			// 所属帮派
			roleInfo.setPartyName("无");
			// 角色创建时间
			roleInfo.setRoleCreateTime(dateStr);
			// 帮派ID
			roleInfo.setPartyId("1");
			// 游戏中角色性别
			roleInfo.setGameRoleGender("男");

			// 游戏中角色的战力
			roleInfo.setGameRolePower(rank + "");
			// 帮派角色ID
			roleInfo.setPartyRoleId("1");
			// 帮派角色名
			roleInfo.setPartyRoleName("无");
			// 角色职业ID
			roleInfo.setProfessionId("1");
			// 角色职业名称
			roleInfo.setProfession("无");

			// 友好度（密友榜使用）
			roleInfo.setFriendlist("");

			// true marks a newly created role; "login" and "level" reports send false.
			if(type=="create_role"){
				User.getInstance().setGameRoleInfo(this, roleInfo, true);
			}else{
				User.getInstance().setGameRoleInfo(this, roleInfo, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
			// Back is always consumed and, once the game is set up, forwarded to it with an empty
			// message, so the activity never closes on back by itself.
			case KeyEvent.KEYCODE_BACK: {
				// 处理游戏中按下的返回键
				if (nativeAndroid != null) {
					nativeAndroid.callExternalInterface("__onKeyback", "");
				}
				ret = true;
				break;
			}
			default:
				// Every key other than back keeps the default activity handling.
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	/**
	 * Order matters: the engine stops, the activity finishes, the SDK is told to exit, and
	 * System.exit(0) then ends the process, so nothing after this call runs.
	 */
	private void exitGame() {
		if(nativeAndroid != null){
			nativeAndroid.exitGame();
		}
		finish();
		Sdk.getInstance().exit(this);
		System.exit(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The engine pauses before the SDK is notified.
		if (nativeAndroid != null) {
			nativeAndroid.pause();
		}

		// onpause 必需
		Sdk.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nativeAndroid != null) {
			// An exception from resume is caught and logged so that Sdk.onResume below still runs.
			try{
				nativeAndroid.resume();
			}catch(Exception e){
				Log.e(TAG, "nativeAndroid.resume 异常");
			}
		}

		// onresume 必需
		Sdk.getInstance().onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The engine is not torn down here; the timer and poll runnables stop on their next tick
		// through their isDestroyed checks.
		super.onDestroy();

		// ondestroy 必需
		Sdk.getInstance().onDestroy(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onstart 必需
		Sdk.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// onrestart 必需
		Sdk.getInstance().onRestart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onstop 必需
		Sdk.getInstance().onStop(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is passed to the SDK unchanged.
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to the SDK together with this activity.
		Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
