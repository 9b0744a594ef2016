/*
 * Drives the account centre of a logged-in player against the harness's server. Each test adds an
 * account, logs in, opens the centre with Extend function 102, and then edits the phone or
 * password from there. By default that call starts UserCenterInfoActivity; after
 * startType("onepass") the same call shows a UserCenterDialog instead. Each edit is checked on the
 * centre's own views and again by logging out and back in, so an edit the server refused must
 * leave the old password working.
 */
package com.zensatra.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import com.quicksdk.Extend;
import com.zensatra.sdk.activity.BindPhoneActivity;
import com.zensatra.sdk.activity.ResetPwdActivity;
import com.zensatra.sdk.activity.UserCenterInfoActivity;
import com.zensatra.sdk.dialog.RestPwdDialog;
import com.zensatra.sdk.dialog.UserCenterDialog;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserCenterTest extends CenterHarness {

	@Test
	public void extend102ShowsTheStoredUser() {
		server.addAccount("center01", "Qw12er34", "13912345678");
		loggedIn("center01", "Qw12er34");

		Extend.getInstance().callFunction(game, 102);
		UserCenterInfoActivity centre = open(game, UserCenterInfoActivity.class);
		assertEquals("center01", text(centre, "jzyx_user_center_woobest_account"));
		// The stored number 13912345678 keeps its first three and last four digits, so the centre
		// shows 139****5678.
		assertEquals("139****5678", text(centre, "jzyx_user_center_phone_bind_ok"));
		assertEquals(View.GONE, view(centre, "jzyx_user_center_phone_bind").getVisibility());
		assertEquals(View.VISIBLE, view(centre, "jzyx_user_center_idcode_bind").getVisibility());

		// Same account and same call, but with the onepass start type the centre arrives as a
		// dialog, so the test waits for it to be shown instead of opening an activity.
		startType("onepass");
		Extend.getInstance().callFunction(game, 102);
		waitFor(() -> latestDialog() instanceof UserCenterDialog && latestDialog().isShowing());
		Dialog dialog = latestDialog();
		assertEquals("center01", text(dialog, "jzyx_user_center_woobest_account"));
		assertEquals(View.VISIBLE, view(dialog, "jzyx_user_center_idcode_bind").getVisibility());
	}

	@Test
	public void boundPhoneShowsInTheCentre() {
		server.addAccount("center02", "Qw12er34", null);
		loggedIn("center02", "Qw12er34");
		Extend.getInstance().callFunction(game, 102);
		UserCenterInfoActivity centre = open(game, UserCenterInfoActivity.class);

		click(view(centre, "jzyx_user_center_phone_bind"));
		BindPhoneActivity bind = open(centre, BindPhoneActivity.class);
		type(view(bind, "jzyx_phone_input"), "13700000002");
		click(view(bind, "jzyx_phone_bind_btn_captcha"));
		// The captcha request goes out asynchronously, so the test waits until the server has a
		// code for this number before typing it.
		waitFor(() -> server.smsCode("13700000002") != null);
		type(view(bind, "jzyx_bind_phone_captcha_et"), server.smsCode("13700000002"));
		click(view(bind, "jzyx_bind_phone_submit"));
		waitFor(bind::isFinishing);

		// The bind screen finishes on success; a centre started from it must show 13700000002
		// masked as 137****0002, with the bind entry hidden.
		centre = open(bind, UserCenterInfoActivity.class);
		assertEquals("137****0002", text(centre, "jzyx_user_center_phone_bind_ok"));
		assertEquals(View.GONE, view(centre, "jzyx_user_center_phone_bind").getVisibility());
	}

	@Test
	public void changedPasswordLogsIn() {
		server.addAccount("center03", "Qw12er34", null);
		loggedIn("center03", "Qw12er34");
		Extend.getInstance().callFunction(game, 102);
		UserCenterInfoActivity centre = open(game, UserCenterInfoActivity.class);

		click(view(centre, "jzyx_user_center_pwd"));
		ResetPwdActivity reset = open(centre, ResetPwdActivity.class);
		type(view(reset, "jzyx_reset_pwd_old_id"), "Qw12er34");
		type(view(reset, "jzyx_reset_pwd_new_id"), "Zx98cv76");
		click(view(reset, "jzyx_reset_pwd_submit"));
		waitFor(reset::isFinishing);
		// The toast says the password was changed successfully.
		assertEquals("修改密码成功", toast());

		// The check that the server took the new password is that a fresh login with Zx98cv76
		// works.
		tap("btn_logout");
		loggedIn("center03", "Zx98cv76");
	}

	@Test
	public void refusedEditsShowTheServersMessageAndChangeNothing() {
		server.addAccount("center04", "Qw12er34", null);
		loggedIn("center04", "Qw12er34");
		Extend.getInstance().callFunction(game, 102);
		UserCenterInfoActivity centre = open(game, UserCenterInfoActivity.class);

		click(view(centre, "jzyx_user_center_phone_bind"));
		BindPhoneActivity bind = open(centre, BindPhoneActivity.class);
		type(view(bind, "jzyx_phone_input"), "13700000004");
		click(view(bind, "jzyx_phone_bind_btn_captcha"));
		waitFor(() -> server.smsCode("13700000004") != null);
		// A non-numeric code cannot match the one the server sent, so the bind is refused.
		type(view(bind, "jzyx_bind_phone_captcha_et"), "abcdef");
		click(view(bind, "jzyx_bind_phone_submit"));
		// the SMS answer's own toast may come after this one
		waitFor(() -> ShadowToast.showedToast("验证码错误"));
		// A refused bind leaves the screen open for another try; after closing it, a new centre
		// still offers the bind entry because no phone was stored.
		assertFalse(bind.isFinishing());
		click(view(bind, "jzyx_window_close"));

		Extend.getInstance().callFunction(game, 102);
		centre = open(game, UserCenterInfoActivity.class);
		assertEquals(View.VISIBLE, view(centre, "jzyx_user_center_phone_bind").getVisibility());
		click(view(centre, "jzyx_user_center_pwd"));
		ResetPwdActivity reset = open(centre, ResetPwdActivity.class);
		type(view(reset, "jzyx_reset_pwd_old_id"), "Wrong123");
		type(view(reset, "jzyx_reset_pwd_new_id"), "Zx98cv76");
		click(view(reset, "jzyx_reset_pwd_submit"));
		// The toast says the old password is wrong, and the reset screen stays open.
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(reset.isFinishing());

		// The original password still logs in, so neither refused edit changed the account.
		tap("btn_logout");
		loggedIn("center04", "Qw12er34");
	}

	@Test
	public void accountWithoutPasswordSetsOneThatLogsIn() {
		// This account has only a phone number, with no name and no password, and it is logged in
		// by phone.
		server.addAccount(null, null, "13700000003");
		phoneLoggedIn("13700000003");
		startType("onepass");
		Extend.getInstance().callFunction(game, 102);
		waitFor(() -> latestDialog() instanceof UserCenterDialog && latestDialog().isShowing());

		// For an account without a password, the reset dialog asks only for the new password; no
		// old one is typed.
		click(view(latestDialog(), "jzyx_user_center_pwd"));
		waitFor(() -> latestDialog() instanceof RestPwdDialog && latestDialog().isShowing());
		Dialog reset = latestDialog();
		type(view(reset, "jzyx_reset_pwd_new_sns"), "Zx98cv76");
		click(view(reset, "jzyx_reset_pwd_sns_submit"));
		// On success the centre dialog comes back, with a toast saying the password was set.
		waitFor(() -> latestDialog() instanceof UserCenterDialog);
		assertEquals("密码设置成功", toast());

		tap("btn_logout");
		// The phone number now works as the login name together with the new password.
		loggedIn("13700000003", "Zx98cv76");
	}

	@Test
	public void accountChangeAnsweredWithoutAUserKeepsTheSession() throws Exception {
		server.addAccount("center05", "Qw12er34", null);
		loggedIn("center05", "Qw12er34");
		// The answer has rcode 0 and a message but no user object; the user id JZUser holds must
		// still be the logged-in account's id from the server.
		new JZLoginService().resetUserInfo("{\"rcode\":0,\"rdesc\":\"密码设置成功\"}", false);
		assertEquals(server.user("center05").getString("userid"), JZUser.getUserId());
	}
}
