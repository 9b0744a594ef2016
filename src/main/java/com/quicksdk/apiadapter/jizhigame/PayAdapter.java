/*
 * Turns a framework order into a JZYXSDK recharge request and relays the result to the framework's
 * pay notifier. pay stores the order id and order info on the shared instance, builds the string
 * map that recharge takes, and maps the result. Success and waiting both count as success, cancel
 * counts as cancel, and anything else is a failure. The notifier helpers read the stored order, so
 * they report on the most recent pay call, and each does nothing when no notifier is registered.
 */
package com.quicksdk.apiadapter.jizhigame;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class PayAdapter implements IPayAdapter {

	/**
	 * 订单号
	 */
	private String orderID;

	/**
	 * 订单信息
	 */
	private OrderInfo orderInfo;

	@Override
	public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
	}

	private String tag = ActivityAdapter.tag;   //log tag shared with ActivityAdapter

	private static class AdapterHolder {
		private static PayAdapter adapter = new PayAdapter();
	}

	@Override
	public void pay(Activity activity, String orderID, String userId, OrderInfo orderInfo, GameRoleInfo roleInfo) {
		Log.d(tag, "pay");

		// Returns before storing anything, so the fields keep whatever the previous pay call left,
		// or null.
		if (orderInfo == null) {
			Log.e(tag, "pay orderInfo is null error, return");
			payFailed("没有订单信息");
			return;
		}

		this.orderID = orderID;
		this.orderInfo = orderInfo;

		try {
			// A null roleInfo makes the later getServerID call throw, which lands in the catch
			// below.
			CheckGameRoleInfo.setGameRoleInfo(roleInfo);

			Map<String, String> extras = new HashMap<>();
			extras.put("title", orderInfo.getGoodsName());
			// The (int) cast drops any fractional part, so 6.9 is sent as "6".
			extras.put("amount", (int) orderInfo.getAmount() + "");
			// getOrderId prefers the framework order id and falls back to the CP order id; the
			// same value fills both cp_order and ext1.
			extras.put("cp_order", getOrderId());
			extras.put("serverId", roleInfo.getServerID());
			extras.put("ext1", getOrderId());
			extras.put("role_id", roleInfo.getGameRoleID());
			extras.put("product_id", orderInfo.getGoodsID());
			extras.put("extra_params", orderInfo.getExtrasParams());

			if (SdkAdapter.printLog) {
				Log.d(tag, "role_id == " + roleInfo.getGameRoleID());
				Log.d(tag, "product_id == " + orderInfo.getGoodsID());
				Log.d(tag, "extra_params == " + orderInfo.getExtrasParams());
			}

			JZYXSDK.getInstance().recharge(extras, new OnResultListener() {

				@Override
				public void onResult(Constants action, String message) {
					if (Constants.JZYX_PAYRESULT_SUCCESS == action ||
							Constants.JZYX_PAYRESULT_WAITTING == action) {
						paySuccessed();
					} else if (Constants.JZYX_PAYRESULT_CANCEL == action) {
						payCanceled();
					} else {
						payFailed("支付失败");
					}
				}
			});

		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.PAY);
			payFailed(e);
		}
	}

	/**
	 * Prefixes the count unless it is 1: count 3 with name "Gem" gives "3Gem", and count 1 gives
	 * "Gem". Requires orderInfo to have been stored by pay.
	 */
	public String getGoodsDes() {
		return (orderInfo.getCount() == 1 ? "" : orderInfo.getCount()) + orderInfo.getGoodsName();
	}

	/**
	 * A null or empty framework order id falls back to the order's CP order id.
	 */
	public String getOrderId() {
		if (TextUtils.isEmpty(orderID)) {
			return orderInfo.getCpOrderID();
		} else {
			return orderID;
		}
	}

	public String getPayParams() {
		return null;
	}

	// 渠道回调地址
	public String getCallbackURL() {
		return "http://callback.sdk.quicksdk.net/callback/" + AppConfig.getInstance().getChannelType() + "/" + AppConfig.getInstance().getProductCode();
	}

	/**
	 * Reached from the recharge listener after pay has stored orderInfo, which this dereferences.
	 */
	public void paySuccessed() {
		Log.d(tag, "pay success");
		if (QuickSDK.getInstance().getPayNotifier() != null) {
			QuickSDK.getInstance().getPayNotifier().onSuccess(orderID, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
		}
	}

	/**
	 * Reports the CP order id and the throwable's message, with an empty third argument.
	 */
	public void payFailed(Throwable e) {
		Log.e(tag, "pay failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getPayNotifier() != null) {
			QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), e.getMessage(), "");
		}
	}

	public void payFailed(String msg) {
		Log.e(tag, "pay failed: " + msg);
		if (QuickSDK.getInstance().getPayNotifier() != null) {
			if (msg == null) {
				msg = "";
			}
			// orderInfo is still unset when pay() was called without order info
			String cpOrderId = orderInfo == null ? "" : orderInfo.getCpOrderID();
			QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderId, msg, "");
		}
	}

	/**
	 * Like paySuccessed, this needs orderInfo stored by a prior pay call.
	 */
	public void payCanceled() {
		Log.d(tag, "pay canceled");
		if (QuickSDK.getInstance().getPayNotifier() != null) {
			QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
		}
	}

	public static PayAdapter getInstance() {
		return AdapterHolder.adapter;
	}
}
