// Stand-in for the Tencent QQ Connect SDK, which no registry serves: the signed-in user's QQ profile. With
// no QQ server, getUserInfo answers from the token alone: onComplete({"ret":0,"openid"}) when the token holds
// an openid and access token, onError otherwise.
package com.tencent.connect;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (listener == null) {
			return;
		}
		if (token == null || TextUtils.isEmpty(token.getOpenId()) || TextUtils.isEmpty(token.getAccessToken())) {
			listener.onError(new UiError(-1, "用户未授权", null));
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", token.getOpenId());
		} catch (JSONException ignored) {
		}
		listener.onComplete(json);
	}
}
