// Stand-in for the UnionPay (云闪付) payment SDK, which no registry serves: startPay opens UPPayActivity,
// a plain in-app screen that shows the tn and answers unpaid; nothing is charged.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	/** Request code the callers' onActivityResult checks for the pay result. */
	public static final int REQUEST_CODE = 10;

	static boolean paid;

	/** Makes the pay screen's "付款" answer "success" (false by default). Only tests call it. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Starts the pay screen for tn. From an Activity the answer comes back to its onActivityResult
	 * (request code 10, extra "pay_result" = "success" | "fail" | "cancel"); from another Context
	 * the screen opens in a new task and its answer reaches no one.
	 */
	public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(context, UPPayActivity.class);
		intent.putExtra(UPPayActivity.EXTRA_TN, tn);
		intent.putExtra(UPPayActivity.EXTRA_MODE, mode);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
