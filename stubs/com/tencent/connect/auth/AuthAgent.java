// Stand-in for the Tencent QQ Connect SDK, which no registry serves: starts the QQ authorisation
// (QQAuthActivity) for result with request code 11101; the answer is read by Tencent.onActivityResultData.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class AuthAgent {
	private final QQToken token;

	public AuthAgent(QQToken token) {
		this.token = token;
	}

	/** 0 when the authorisation was started; -1 (and onError) without an app id. */
	public int doLogin(Activity activity, String scope, IUiListener listener) {
		if (TextUtils.isEmpty(token.getAppId())) {
			if (listener != null) {
				listener.onError(new UiError(-6, "appid为空", null));
			}
			return -1;
		}
		Intent intent = new Intent(activity, QQAuthActivity.class);
		intent.putExtra(QQAuthActivity.EXTRA_APP_ID, token.getAppId());
		intent.putExtra(QQAuthActivity.EXTRA_SCOPE, scope);
		activity.startActivityForResult(intent, Tencent.REQUEST_LOGIN);
		return 0;
	}
}
