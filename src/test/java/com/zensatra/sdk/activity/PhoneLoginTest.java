package com.zensatra.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.utils.Util;

import org.junit.Test;

import java.time.Duration;

/**
 * Phone numbers from StartActivity's phone button: with no SIM the one-tap page answers an error and the SDK
 * falls back to PhoneInputActivity, whose check routes to PhoneLoginActivity or, for a new number, PhoneRegActivity.
 */
public class PhoneLoginTest extends LoginScreens {
	private static final String PHONE = "13912345678";

	/**
	 * The caller chooses the expected screen: PhoneLoginActivity when the number already has an
	 * account, PhoneRegActivity when it does not.
	 */
	private <T extends Activity> T phoneScreen(Class<T> next) {
		login();
		press(screen(StartActivity.class), "jzyx_start_btn_mobile");
		PhoneInputActivity input = screen(PhoneInputActivity.class);
		agree(input, "jzyx_register_check");
		type(input, "jzyx_phone_input", PHONE);
		press(input, "jzyx_phone_next_setup");
		return screen(next);
	}

	/** Captcha tab, code requested: returns the code the server sent. */
	private String requestCode(PhoneLoginActivity screen) {
		// The first press switches to the captcha tab, and the second asks the server to send a
		// code.
		press(screen, "jzyx_phone_login_captcha");
		press(screen, "jzyx_phone_login_captcha_btn_captcha");
		waitFor(() -> server.smsCode(PHONE) != null);
		return server.smsCode(PHONE);
	}

	@Test
	public void smsCodeLogsInAndTheResendButtonWaitsItsTime() {
		String uid = server.addAccount(null, null, PHONE);
		PhoneLoginActivity screen = phoneScreen(PhoneLoginActivity.class);
		String code = requestCode(screen);
		Button resend = (Button) view(screen, "jzyx_phone_login_captcha_btn_captcha");
		// Once a code is sent, the button shows a countdown ending in "s" and stays disabled.
		waitFor(() -> resend.getText().toString().endsWith("s"));
		assertFalse(resend.isEnabled());
		// The countdown runs on the main looper, so advancing its clock by 61 seconds lets it
		// finish and restores the button's label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		assertEquals("获取验证码", resend.getText().toString());

		type(screen, "jzyx_phone_login_captcha_et_captcha", code);
		press(screen, "jzyx_phone_login_btn_sure");
		awaitLogin();
		assertEquals(loggedIn(uid), userInfo());
	}

	@Test
	public void wrongSmsCodeShowsServerMessageAndLogsNobodyIn() {
		String uid = server.addAccount(null, null, PHONE);
		PhoneLoginActivity screen = phoneScreen(PhoneLoginActivity.class);
		String code = requestCode(screen);
		// The typed code always differs from the real one: "1111" if the real code is "0000",
		// otherwise "0000".
		type(screen, "jzyx_phone_login_captcha_et_captcha", code.equals("0000") ? "1111" : "0000");
		press(screen, "jzyx_phone_login_btn_sure");
		waitFor(() -> "验证码错误".equals(toast()));
		assertNull(server.tokenOf(uid));
		// An empty status means the game received no login callback at all, not even a failure.
		assertEquals("", userInfo());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void phoneAndPasswordLogInOnTheSameScreen() {
		// With a password on the account, the same screen's password field logs in without a code.
		String uid = server.addAccount(null, "secret1", PHONE);
		PhoneLoginActivity screen = phoneScreen(PhoneLoginActivity.class);
		type(screen, "jzyx_phone_login_pwd_et_pwd", "secret1");
		press(screen, "jzyx_phone_login_btn_sure");
		awaitLogin();
		assertEquals(loggedIn(uid), userInfo());
	}

	@Test
	public void newPhoneRegistersWithCodeAndPassword() throws Exception {
		// No account is added, so the number is new and the check routes to registration.
		PhoneRegActivity screen = phoneScreen(PhoneRegActivity.class);
		press(screen, "jzyx_phone_reg_btn_captcha");
		waitFor(() -> server.smsCode(PHONE) != null);
		type(screen, "jzyx_phone_reg_et_captcha", server.smsCode(PHONE));
		type(screen, "jzyx_phone_reg_pwd_et", "secret1");
		press(screen, "jzyx_phone_reg_and_login_submit");
		awaitLogin();
		assertEquals(loggedIn(server.user(PHONE).getString("userid")), userInfo());
	}

	@Test
	public void spacedPhoneRegistersTheNumberTheCodeWentToAndRefusesItAsPassword() throws Exception {
		login();
		// Consumes StartActivity's intent, so the next screen() call picks up the registration
		// intent started below.
		screen(StartActivity.class);
		// The number reaches the screen with spaces, yet the code below is read under the unspaced
		// number, so the screen strips the spaces before requesting it.
		game.startActivity(new Intent(game, PhoneRegActivity.class).putExtra("phoneNumber", "139 1234 5678"));
		PhoneRegActivity screen = screen(PhoneRegActivity.class);
		press(screen, "jzyx_phone_reg_btn_captcha");
		waitFor(() -> server.smsCode(PHONE) != null);
		type(screen, "jzyx_phone_reg_et_captcha", server.smsCode(PHONE));
		type(screen, "jzyx_phone_reg_pwd_et", PHONE);
		press(screen, "jzyx_phone_reg_and_login_submit");
		// The password equal to the number is refused as soon as it is tapped, with no wait for
		// the server.
		assertEquals(Util.getText("jzyx_account_eq_pwd"), toast());
		type(screen, "jzyx_phone_reg_pwd_et", "secret1");
		// the same button takes a second tap only 200 ms after its first
		waitFor(() -> System.currentTimeMillis() - JZYXSDK.getInstance().getLastClickTime() > 200);
		press(screen, "jzyx_phone_reg_and_login_submit");
		awaitLogin();
		assertEquals(loggedIn(server.user(PHONE).getString("userid")), userInfo());
	}
}
