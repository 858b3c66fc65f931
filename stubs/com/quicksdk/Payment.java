// Billing stand-in for QuickSDK's payment (the SDK is served by no registry): it keeps the order
// and answers unpaid; only a test's own call makes the next order paid or cancelled.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
	private static final String TAG = "QuickSDK";
	private static final Payment instance = new Payment();

	private boolean payNext;
	private boolean cancelNext;
	private OrderInfo orderInfo;
	private GameRoleInfo roleInfo;

	public static Payment getInstance() {
		return instance;
	}

	/**
	 * Answers through payNotifier before returning and shows no payment screen, where QuickSDK
	 * opens the channel's payment and reports after the user acts.
	 */
	public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
		Log.i(TAG, "pay " + orderInfo.getCpOrderID() + " amount=" + orderInfo.getAmount() + " role=" + roleInfo.getGameRoleID());
		this.orderInfo = orderInfo;
		this.roleInfo = roleInfo;
		boolean paid = payNext;
		boolean cancel = cancelNext;
		payNext = cancelNext = false;
		if (paid) {
			QuickSDK.getInstance().payNotifier.onSuccess("sdk-" + orderInfo.getCpOrderID(), orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
		} else if (cancel) {
			QuickSDK.getInstance().payNotifier.onCancel(orderInfo.getCpOrderID());
		} else {
			QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "-1");
		}
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public GameRoleInfo getRoleInfo() {
		return roleInfo;
	}

	/** For tests: the next order is paid. */
	public void payNextOrder() {
		payNext = true;
	}

	/** For tests: the next order is cancelled by the user. */
	public void cancelNextOrder() {
		cancelNext = true;
	}
}
