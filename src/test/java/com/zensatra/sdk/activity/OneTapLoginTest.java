package com.zensatra.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.geetest.onelogin.OneLoginAuthActivity;

import org.junit.Test;

/** One-tap login from StartActivity's phone button through the OneLogin auth page, on a device with a SIM. */
public class OneTapLoginTest extends LoginScreens {

	@Test
	public void carrierVouchedNumberLogsIn() throws Exception {
		// Without a SIM, the phone button falls back to typing the number.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		server.setOneLoginPhone("13800000000");
		login();
		press(screen(StartActivity.class), "jzyx_start_btn_mobile");
		OneLoginAuthActivity page = screen(OneLoginAuthActivity.class);
		press(page, "gt_one_login_submit_layout");
		tap(view(latestDialog(), "jzyx_one_login_confirm_agree"));
		awaitLogin();
		// The account is looked up by the phone number the server was given.
		assertEquals(loggedIn(server.user("13800000000").getString("userid")), userInfo());
	}
}
