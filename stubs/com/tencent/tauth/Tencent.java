// Stand-in for the Tencent QQ Connect SDK, which no registry serves: holds the QQ token of one app id and
// turns the answer of QQAuthActivity (request code 11101) into the login listener's onComplete
// ({"openid","access_token","expires_in"}) or onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQAuthActivity;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final int REQUEST_LOGIN = 11101;

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public String getAccessToken() {
		return token.getAccessToken();
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public QQToken getQQToken() {
		return token;
	}

	/** Hands a login answer to the listener; false when the request code is not a QQ login. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK) {
			if (listener != null) {
				listener.onCancel();
			}
			return true;
		}
		return handleResultData(data, listener);
	}

	/**
	 * Hands the answer in data to the listener once: the answer is taken out of data, so a second call with
	 * the same data finds nothing and returns false.
	 */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra(QQAuthActivity.EXTRA_RESPONSE);
		if (response == null) {
			return false;
		}
		data.removeExtra(QQAuthActivity.EXTRA_RESPONSE);
		if (listener == null) {
			return true;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "解析授权结果出错", e.getMessage()));
		}
		return true;
	}
}
