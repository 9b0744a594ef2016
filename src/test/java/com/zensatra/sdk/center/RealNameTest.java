/*
 * Drives the real-name identity form as a logged-in player and as a login that requires
 * verification. RealNameTest opens the form from the account-centre dialog and through Extend
 * functions 105 and 2004, and fills it with identityForm and fill. It checks refusals made locally
 * and by the server, the age returned to a callback, the masked number shown in the centre screen,
 * and that a login held for verification finishes once the identity is bound.
 */
package com.zensatra.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.zensatra.sdk.activity.UserCenterInfoActivity;
import com.zensatra.sdk.dialog.BindIdentityDialog;
import com.zensatra.sdk.dialog.MessageDiaLog;
import com.zensatra.sdk.dialog.UserCenterDialog;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class RealNameTest extends CenterHarness {

	@Test
	public void entriesOpenTheFormWhichRefusesBadInputAndTellsMinors() throws Exception {
		String userId = server.addAccount("ident01", "Qw12er34", null);
		loggedIn("ident01", "Qw12er34");

		// With start type "onepass", function 102 opens the account centre as a dialog; with
		// "common" below, it opens UserCenterInfoActivity.
		startType("onepass");
		Extend.getInstance().callFunction(game, 102);
		waitFor(() -> latestDialog() instanceof UserCenterDialog && latestDialog().isShowing());
		click(view(latestDialog(), "jzyx_account_identity_row"));
		Dialog form = identityForm();
		// An empty name is refused on the device: a toast appears and no bind request reaches the
		// server.
		fill(form, "", "110101199001011234");
		assertEquals("请输入真实姓名", toast());
		assertFalse(server.requestLog().stream().anyMatch(r -> r.endsWith("/user/identityBind")));
		click(view(form, "jzyx_window_close"));

		Extend.getInstance().callFunction(game, 105);
		form = identityForm();
		// This number passes the local checks, but the server refuses it, so the toast is awaited.
		fill(form, "李四", "110101199902311234");
		waitFor(() -> "身份证号码格式错误".equals(toast()));
		click(view(form, "jzyx_window_close"));

		JSONObject[] realName = new JSONObject[1];
		// On success the callback receives a JSONObject carrying the user's uid and age.
		Extend.getInstance().callFunctionWithParamsCallBack(game, 105, new BaseCallBack() {
			@Override
			public void onSuccess(Object... args) {
				realName[0] = (JSONObject) args[0];
			}

			@Override
			public void onFailed(Object... args) {
			}
		});
		form = identityForm();
		// The middle eight digits are the date ten years ago in yyyyMMdd form, so the reported age
		// is 10 and the minor notice follows.
		fill(form, "王五", "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234");
		waitFor(() -> latestDialog() instanceof MessageDiaLog);
		assertTrue(text(latestDialog(), "jzyx_message_view").startsWith("实名认证成功。您未满18周岁"));
		assertFalse(form.isShowing());
		assertEquals(userId, realName[0].getString("uid"));
		assertEquals(10, realName[0].getInt("age"));

		startType("common");
		Extend.getInstance().callFunction(game, 102);
		UserCenterInfoActivity centre = open(game, UserCenterInfoActivity.class);
		// Only the first four and last four characters of the bound number stay visible.
		assertEquals("1101**********1234", text(centre, "jzyx_user_center_idcode_bind_ok"));

		Extend.getInstance().callFunction(game, 2004);
		// Function 2004 opens the form again even though an identity is already bound.
		identityForm();
	}

	@Test
	public void loginOfAUserWhoMustVerifyEndsAfterBinding() {
		// The login now stops at the identity form, and the demo still shows only its init status.
		server.setIdVerifyRequired(true);
		server.addAccount("ident02", "Qw12er34", null);
		login("ident02", "Qw12er34");
		Dialog form = identityForm();
		assertEquals("初始化成功", userInfo());

		fill(form, "赵六", "110101199001011234");
		// Binding the identity completes the login the form held back.
		waitFor(() -> userInfo().startsWith("登录成功"));
		assertFalse(form.isShowing());
	}

	private static Dialog identityForm() {
		// Both are checked because a dialog can be the latest one without still showing.
		waitFor(() -> latestDialog() instanceof BindIdentityDialog && latestDialog().isShowing());
		return latestDialog();
	}

	private static void fill(Dialog form, String name, String idNumber) {
		type(view(form, "jzyx_bind_id_et_name"), name);
		type(view(form, "jzyx_bind_id_et_number"), idNumber);
		click(view(form, "jzyx_bind_identity_btn_sure"));
	}
}
