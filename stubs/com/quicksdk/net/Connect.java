// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// the framework's login step after a channel sign-in; this stand-in hands the user straight to the game's notifier.
package com.quicksdk.net;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class Connect {
	private static final String TAG = "quicksdk.Connect";
	private static final Connect instance = new Connect();

	public static Connect getInstance() {
		return instance;
	}

	public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
		Log.d(TAG, "login uid=" + userInfo.getUID());
		if (notifier != null) {
			notifier.onSuccess(userInfo);
		}
	}

	public void login(Activity activity, UserInfo userInfo, SwitchAccountNotifier notifier) {
		Log.d(TAG, "switch account uid=" + userInfo.getUID());
		if (notifier != null) {
			notifier.onSuccess(userInfo);
		}
	}
}
