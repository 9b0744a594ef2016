package com.zensatra.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;

import org.junit.Test;

/** Account + password, its wrong-password answer, the privacy row, forgot password, and closing the screens. */
public class AccountLoginTest extends LoginScreens {

	@Test
	public void accountAndPasswordLogIn() {
		String uid = server.addAccount("player01", "secret1", null);
		submit(commonLogin(), "player01", "secret1");
		awaitLogin();
		assertEquals(loggedIn(uid), userInfo());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndLogsNobodyIn() {
		String uid = server.addAccount("player01", "secret1", null);
		CommonLoginActivity screen = commonLogin();
		submit(screen, "player01", "secret2");
		awaitLogin();
		// A refused password is reported to the game as a failed login, with the server's message
		// shown as a toast.
		assertEquals("登录失败 登录失败", userInfo());
		assertEquals("密码错误", toast());
		// No token was issued, so the server logged nobody in.
		assertNull(server.tokenOf(uid));
		// The screen stays open so the player can try again.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void loginWaitsForTheTermsAndTheirLinksOpenInApp() {
		String uid = server.addAccount("player01", "secret1", null);
		login();
		StartActivity start = screen(StartActivity.class);
		press(start, "jzyx_start_btn_common");
		CommonLoginActivity screen = screen(CommonLoginActivity.class);
		CheckBox terms = (CheckBox) view(screen, "jzyx_common_login_check");
		assertFalse(terms.isChecked());

		Spanned text = (Spanned) terms.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// The terms text carries exactly two clickable spans; the first opens the in-app web
		// screen with a title and url extra.
		assertEquals(2, links.length);
		links[0].onClick(terms);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(KfWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("用户协议", web.getStringExtra("title"));
		assertEquals("https://example.com/protocol.html", web.getStringExtra("url"));

		// The box is still unticked here, so submitting must stop at a consent dialog before any
		// request is made.
		submit(screen, "player01", "secret1");
		Dialog ask = latestDialog();
		assertTrue(ask.isShowing());
		// The request log shows that no login request has been sent yet.
		assertFalse(server.requestLog().contains("POST /user/login"));
		tap(view(ask, "jzyx_one_login_confirm_agree"));
		awaitLogin();
		assertEquals(loggedIn(uid), userInfo());
		// Agreeing in the dialog also ticks the screen's checkbox.
		assertTrue(terms.isChecked());
	}

	@Test
	public void forgottenPasswordIsResetByCodeThenLogsIn() {
		// The account needs a phone number, because the reset code is sent to it by SMS.
		String uid = server.addAccount("player01", "secret1", "13912345678");
		CommonLoginActivity common = commonLogin();
		press(common, "jzyx_common_login_forget_pwd");
		ForgetPwdActivity forget = screen(ForgetPwdActivity.class);
		type(forget, "jzyx_forget_account_input_text", "player01");
		press(forget, "jzyx_phone_next_setup");
		ForgetPwdCaptchaActivity reset = screen(ForgetPwdCaptchaActivity.class);
		press(reset, "jzyx_phone_login_captcha_btn_captcha");
		// The code is sent asynchronously, so the test polls the server until it appears.
		waitFor(() -> server.smsCode("13912345678") != null);
		type(reset, "jzyx_forget_pwd_captcha_et", server.smsCode("13912345678"));
		type(reset, "jzyx_forget_reset_pwd", "newpass9");
		press(reset, "jzyx_forget_pwd_next_setup");
		// A successful reset starts a fresh login screen whose terms box starts unticked, so it is
		// ticked again.
		CommonLoginActivity again = screen(CommonLoginActivity.class);
		agree(again, "jzyx_common_login_check");
		submit(again, "player01", "newpass9");
		awaitLogin();
		assertEquals(loggedIn(uid), userInfo());
	}

	@Test
	public void closingTheScreenCancelsLogin() {
		login();
		StartActivity start = screen(StartActivity.class);
		press(start, "jzyx_window_close");
		// The close button reports the cancel at once and finishes the start screen.
		assertEquals("登录取消", userInfo());
		assertTrue(start.isFinishing());
	}
}
