// Stand-in for the Tencent QQ Connect SDK, which no registry serves: the QQ authorisation screen. "授权并登录"
// returns RESULT_OK with the login answer {"openid","access_token","expires_in"} (a new random openid, a token
// derived from the app id and that openid); "取消" or back returns RESULT_CANCELED.
// Manifest: <activity android:name="com.tencent.connect.auth.QQAuthActivity"
// android:theme="@android:style/Theme.Translucent.NoTitleBar" android:exported="false"/>
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Builds its one screen in code and sets RESULT_CANCELED at once, so leaving by back or by "取消"
 * reports a cancel. "授权并登录" replaces that with RESULT_OK and the JSON text under "key_response".
 * The access token is the first 32 hex digits, upper-cased, of SHA-256 over "appid:openid:current
 * millis".
 */
public class QQAuthActivity extends Activity {
	public static final String EXTRA_APP_ID = "appid";
	public static final String EXTRA_SCOPE = "scope";
	public static final String EXTRA_RESPONSE = "key_response";
	/** Seconds a token stays valid: 90 days. */
	private static final String EXPIRES_IN = "7776000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(0xFFFFFFFF);
		TextView info = new TextView(this);
		info.setText("QQ授权登录\n应用 " + getIntent().getStringExtra(EXTRA_APP_ID) + " 申请使用你的QQ帐号信息（"
				+ getIntent().getStringExtra(EXTRA_SCOPE) + "）");
		root.addView(info);
		Button agree = new Button(this);
		agree.setText("授权并登录");
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE, loginResponse().toString()));
				finish();
			}
		});
		root.addView(agree);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(cancel);
		setContentView(root);
		setResult(RESULT_CANCELED);
	}

	private JSONObject loginResponse() {
		String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", openId);
			json.put("access_token", sha256(getIntent().getStringExtra(EXTRA_APP_ID) + ":" + openId + ":"
					+ System.currentTimeMillis()).substring(0, 32).toUpperCase());
			json.put("expires_in", EXPIRES_IN);
		} catch (JSONException ignored) {
		}
		return json;
	}

	private static String sha256(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder out = new StringBuilder();
			for (byte b : digest) {
				out.append(String.format("%02x", b));
			}
			return out.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
