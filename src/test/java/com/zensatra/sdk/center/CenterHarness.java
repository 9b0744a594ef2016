package com.zensatra.sdk.center;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.myapplication.DemoHarness;
import com.quicksdk.Extend;
import com.zensatra.sdk.activity.CommonLoginActivity;
import com.zensatra.sdk.activity.PhoneInputActivity;
import com.zensatra.sdk.activity.PhoneLoginActivity;
import com.zensatra.sdk.activity.StartActivity;
import com.zensatra.sdk.core.JZYXSDK;

import org.robolectric.shadows.ShadowToast;

/**
 * The demo started and a user logged in through the activity login screens (start type "common"), plus the few
 * moves the account-centre tests make.
 */
public abstract class CenterHarness extends DemoHarness {

	/** btn_login → StartActivity → CommonLoginActivity with the agreement ticked; waits for the server's answer. */
	protected void login(String account, String password) {
		startType("common");
		tap("btn_login");
		StartActivity start = open(game, StartActivity.class);
		click(view(start, "jzyx_start_btn_common"));
		CommonLoginActivity screen = open(start, CommonLoginActivity.class);
		((CheckBox) view(screen, "jzyx_common_login_check")).setChecked(true);
		type(view(screen, "jzyx_common_login_input"), account);
		type(view(screen, "jzyx_common_pwd_input"), password);
		click(view(screen, "jzyx_login_btn_login"));
		waitFor(screen::isFinishing);
	}

	protected void loggedIn(String account, String password) {
		passwordLogin(account, password);
	}

	/** btn_login → StartActivity → PhoneInputActivity → PhoneLoginActivity, signing in with the SMS code. */
	protected void phoneLoggedIn(String phone) {
		startType("common");
		tap("btn_login");
		StartActivity start = open(game, StartActivity.class);
		click(view(start, "jzyx_start_btn_mobile"));
		PhoneInputActivity input = open(start, PhoneInputActivity.class);
		((CheckBox) view(input, "jzyx_register_check")).setChecked(true);
		type(view(input, "jzyx_phone_input"), phone);
		click(view(input, "jzyx_phone_next_setup"));
		waitFor(input::isFinishing);
		PhoneLoginActivity screen = open(input, PhoneLoginActivity.class);
		click(view(screen, "jzyx_phone_login_captcha"));
		click(view(screen, "jzyx_phone_login_captcha_btn_captcha"));
		waitFor(() -> server.smsCode(phone) != null);
		type(view(screen, "jzyx_phone_login_captcha_et_captcha"), server.smsCode(phone));
		click(view(screen, "jzyx_phone_login_btn_sure"));
		waitFor(() -> userInfo().startsWith("登录成功"));
	}

	protected void startType(String type) {
		Extend.getInstance().callFunctionWithParams(game, 2008, type);
	}

	/** A tap on an SDK view: its listeners drop a tap that comes within 100 ms of any other, as no hand does. */
	protected static void click(View view) {
		JZYXSDK.getInstance().setLastClickTime(0);
		tap(view);
	}

	protected static void type(View input, String text) {
		((EditText) input).setText(text);
	}

	protected static String text(Dialog dialog, String id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
