// Stand-in for the TapTap login SDK, which no registry serves: startTapLogin asks the user in a dialog on
// the activity; "授权" signs in a new TapTap user (random unionid and MAC token) and reports
// onLoginSuccess, "取消" or back reports onLoginCancel, an activity that is gone reports onLoginError.
package com.taptap.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.UUID;

public class TapLoginHelper {
	private static TapLoginResultCallback callback;
	private static AccessToken currentAccessToken;
	private static Profile currentProfile;

	public interface TapLoginResultCallback {
		void onLoginSuccess(AccessToken accessToken);

		void onLoginCancel();

		void onLoginError(AccountGlobalError error);
	}

	public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
		callback = loginCallback;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void startTapLogin(Activity activity, final String... permissions) {
		if (activity == null || activity.isFinishing()) {
			TapLoginResultCallback cb = callback;
			if (cb != null) {
				cb.onLoginError(new AccountGlobalError("no activity to show the TapTap authorization on"));
			}
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("TapTap 登录授权")
				.setMessage("允许使用你的 TapTap 帐号登录（" + TextUtils.join(",", permissions) + "）")
				.setPositiveButton("授权", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						authorize(permissions);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel();
					}
				})
				.show();
	}

	/**
	 * The profile and MAC token are made up on the device from random UUIDs, unlike the TapTap
	 * SDK, where they come from TapTap after the user authorizes, so they match no real TapTap
	 * account.
	 */
	private static void authorize(String[] permissions) {
		currentProfile = new Profile(randomId());
		currentAccessToken = new AccessToken(randomId(), randomId(), randomId(), TextUtils.join(",", permissions));
		TapLoginResultCallback cb = callback;
		if (cb != null) {
			cb.onLoginSuccess(currentAccessToken);
		}
	}

	private static void cancel() {
		TapLoginResultCallback cb = callback;
		if (cb != null) {
			cb.onLoginCancel();
		}
	}

	private static String randomId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
