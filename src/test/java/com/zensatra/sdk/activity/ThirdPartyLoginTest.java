/*
 * Drives third-party sign-in from StartActivity for WeChat, QQ and TapTap. startScreen ticks the
 * terms on the start screen. Each test then plays the provider's side: a forged WeChat answer sent
 * through the Open SDK's message channel, the QQ page's authorise button with its result handed
 * back, or TapTap's confirm dialog. assertThirdPartyLogin reads the new uid from the demo and
 * checks that the server stored an account of the expected type holding the newest token.
 */
package com.zensatra.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tencent.connect.auth.QQAuthActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zensatra.sdk.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** WeChat (real Open SDK), QQ and TapTap sign-in from StartActivity, each ending in /user/thirdLogin. */
public class ThirdPartyLoginTest extends LoginScreens {

	private StartActivity startScreen() {
		login();
		StartActivity start = screen(StartActivity.class);
		agree(start, "jzyx_common_login_check");
		return start;
	}

	/** The uid shown by the demo, checked to be a new account of that kind holding the newest token. */
	private void assertThirdPartyLogin(String accountType) throws Exception {
		awaitLogin();
		// Keeps only the digits after "uid=". For example, "登录成功 uid=42 token=t" yields "42".
		String uid = userInfo().replaceAll("^登录成功 uid=(\\d+) .*$", "$1");
		assertEquals(loggedIn(uid), userInfo());
		assertEquals(accountType, server.user(accountType + "@" + uid).getString("account_type"));
	}

	@Test
	public void weChatAnswerAtWXEntryActivityLogsIn() throws Exception {
		// WeChat installed, signed with the certificate the Open SDK checks for.
		Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		// The Open SDK's certificate constant is read by reflection and used as the fake package's
		// signature.
		certificate.setAccessible(true);
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
		shadowOf(game.getPackageManager()).installPackage(weChat);

		StartActivity start = startScreen();
		press(start, "jzyx_start_btn_weixin");
		// Pressing the button sends an intent to the WeChat package rather than opening an SDK
		// screen.
		Intent toWeChat = shadowOf(game).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		// The request is rebuilt from the intent's extras so its scope, state and transaction can
		// be read and echoed back.
		SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
		assertEquals("snsapi_userinfo", req.scope);

		// WeChat answers the way it does: the SDK's message channel to <package>.wxapi.WXEntryActivity.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = "wxcode-1";
		// The answer carries the request's own state and transaction.
		resp.state = req.state;
		resp.transaction = req.transaction;
		MMessageActV2.Args answer = new MMessageActV2.Args();
		answer.targetPkgName = game.getPackageName();
		answer.content = "weixin://sendresp?appid=" + "wx0000000000000001";
		answer.bundle = new Bundle();
		resp.toBundle(answer.bundle);
		// send reports whether the answer was dispatched, and the intent it started is taken next.
		assertTrue(MMessageActV2.send(game, answer));
		Intent delivered = shadowOf(game).getNextStartedActivity();
		assertEquals(game.getPackageName() + ".wxapi.WXEntryActivity", delivered.getComponent().getClassName());
		delivered.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		// Building and setting up the activity runs its creation with the answer intent, which
		// completes the login.
		Robolectric.buildActivity(WXEntryActivity.class, delivered).setup();
		assertThirdPartyLogin("wx");
	}

	@Test
	public void qqAuthorisationLogsIn() throws Exception {
		StartActivity start = startScreen();
		press(start, "jzyx_start_btn_qq");
		QQAuthActivity auth = screen(QQAuthActivity.class);
		// The first child of the content view holds the page's widgets; the loop taps the one
		// button labelled "授权并登录".
		ViewGroup page = (ViewGroup) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < page.getChildCount(); i++) {
			View child = page.getChildAt(i);
			if (child instanceof Button && "授权并登录".equals(((Button) child).getText().toString())) {
				tap(child);
			}
		}
		// Robolectric does not route the auth page's result back on its own, so its result code
		// and data are handed to the start screen by hand.
		shadowOf(start).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertThirdPartyLogin("qq");
	}

	@Test
	public void tapTapAuthorisationLogsIn() throws Exception {
		StartActivity start = startScreen();
		press(start, "jzyx_start_btn_tap");
		// TapTap sign-in waits on a confirmation dialog, and its positive button carries the
		// sign-in forward.
		tap(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertThirdPartyLogin("taptap");
	}
}
