/*
 * Exercises the SDK's "onepass" login dialogs from the demo's login button. It covers one-tap
 * login when a SIM operator is set, phone with SMS code, phone with password, password reset, the
 * saved-account list and the identity check. The harness's server issues codes and tokens and logs
 * each request. Each test reads the result from the demo's user-info text and compares it with the
 * uid and token the server handed out. The SDK keeps login state, the skin flag and the last click
 * time in singletons, so @Before resets the login state and @After puts the auto-login setting
 * back. Helpers find the newest showing dialog of a type and space taps beyond the SDK's click
 * filter.
 */
package com.zensatra.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myapplication.DemoHarness;
import com.quicksdk.utility.AppConfig;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.JZDialogLoading;
import com.zensatra.sdk.utils.Util;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/** Login through the "onepass" dialogs, from the demo's login button to the login notifier. */
@Config(shadows = DialogLoginTest.FileImageDecoder.class)
public class DialogLoginTest extends DemoHarness {

	/**
	 * Robolectric's legacy graphics gets no decoder from a file descriptor, which ImageView.setImageURI uses for the
	 * skin's banner file; this decodes the file with BitmapFactory instead.
	 */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@ForType(ImageDecoder.class)
		interface Original {
			@Static
			@Direct
			Drawable decodeDrawable(ImageDecoder.Source source, ImageDecoder.OnHeaderDecodedListener listener);
		}

		@Implementation
		protected static Drawable decodeDrawable(ImageDecoder.Source source, ImageDecoder.OnHeaderDecodedListener listener)
				throws IOException {
			// Only ImageDecoder's nested content-resolver source, matched by its class name, is
			// redirected; every other source goes to the real method.
			if (!source.getClass().getName().endsWith("$ContentResolverSource")) {
				return reflector(Original.class).decodeDrawable(source, listener);
			}
			// The source's URI is read by reflection and its path is decoded as a plain file; a
			// null bitmap becomes an IOException rather than an empty drawable.
			Uri uri = ReflectionHelpers.getField(source, "mUri");
			Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
			if (bitmap == null) throw new IOException("cannot decode " + uri);
			return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
		}
	}

	/**
	 * The demo is packaged with the framework setting is_auto_login=0, so its login button opens the login windows
	 * straight away; a game packaged with 1 gets the stored-login path with the saved accounts. The framework's
	 * settings stand-in has no setter, and its values outlive the test.
	 */
	static void autoLogin(String value) throws Exception {
		// The Properties behind AppConfig is reached by reflection and changed in place, so the
		// new value is seen by every later reader until it is set again.
		Field values = AppConfig.class.getDeclaredField("values");
		values.setAccessible(true);
		((Properties) values.get(AppConfig.getInstance())).setProperty("is_auto_login", value);
	}

	@After
	public void packagedAsTheDemo() throws Exception {
		// Runs after every test so that a test which set auto-login to "1" does not leave it for
		// the next one.
		autoLogin("0");
	}

	/** Each test starts logged out with the skin not yet fetched: the SDK keeps these in singletons across tests. */
	@Before
	public void resetSdk() {
		JZUser.logout();
		JZYXSDK.getInstance().setGetSkin(false);
		JZYXSDK.getInstance().setShowLoginView(false);
	}

	/** The newest shown dialog of the type that is still on screen, waited for. */
	static <T extends Dialog> T showing(Class<T> type) {
		// After the wait the lookup runs again, so the dialog returned is the newest showing one
		// at that moment.
		waitFor(() -> find(type) != null);
		return find(type);
	}

	static <T extends Dialog> T find(Class<T> type) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks the shown dialogs newest first and skips dismissed ones; it returns null when none
		// of the type is on screen, and Dialog.class matches any dialog.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
		}
		return null;
	}

	/** The Geetest auth page (a plain dialog holding the one-tap button). */
	static Dialog authPage() {
		// Waits until the newest showing dialog of any class holds the one-tap submit layout,
		// since another dialog can be newest while the auth page is still coming up.
		waitFor(() -> find(Dialog.class) != null && view(find(Dialog.class), "gt_one_login_submit_layout") != null);
		return find(Dialog.class);
	}

	/** A tap the SDK takes as a new click: its CustomClickListener drops taps less than 200 ms apart. */
	static void press(View view) {
		// Waits until more than 250 ms have passed since the click time the SDK recorded, which
		// leaves a 50 ms margin over its 200 ms filter.
		waitFor(() -> System.currentTimeMillis() - JZYXSDK.getInstance().getLastClickTime() > 250);
		tap(view);
	}

	static void type(Dialog dialog, String id, String text) {
		((EditText) view(dialog, id)).setText(text);
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The SIM operator the carrier stand-in reads; without one the SDK offers no one-tap login. */
	void sim(String operator) {
		// The operator is set on the TelephonyManager of both the activity and the application, so
		// either context gives the same value.
		for (Context c : new Context[] {game, game.getApplication()}) {
			shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
		}
	}

	String loggedIn(String phone) throws JSONException {
		String userid = server.user(phone).getString("userid");
		// The expected text joins the server's user id for the phone with the token the server
		// issued to that id.
		return "登录成功 uid=" + userid + " token=" + server.tokenOf(userid);
	}

	void waitForLogin(String phone) throws JSONException {
		// The wait is only on the prefix; the exact comparison afterwards makes a wrong uid or
		// token fail instead of wait forever.
		waitFor(() -> userInfo().startsWith("登录成功"));
		assertEquals(loggedIn(phone), userInfo());
	}

	int sends() {
		// Counts every SMS send request in the server's log, including repeats.
		return Collections.frequency(server.requestLog(), "POST /sms/send");
	}

	/** The dropdown row's text showing the account. */
	static TextView account(ViewGroup rows, String account) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches rows whose text contains the account, ignoring case; exactly
		// one row must match.
		rows.findViewsWithText(found, account, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		return (TextView) found.get(0);
	}

	/** PhoneInputDialog with the box ticked: the number goes to the code popup. */
	static PhoneVerifyLoginDialog toVerify(String phone) {
		PhoneInputDialog input = showing(PhoneInputDialog.class);
		type(input, "jzyx_phone_input", phone);
		((CheckBox) view(input, "jzyx_register_check")).setChecked(true);
		press(view(input, "jzyx_phone_next_setup"));
		return showing(PhoneVerifyLoginDialog.class);
	}

	void codeLogin(String phone) throws JSONException {
		PhoneVerifyLoginDialog verify = toVerify(phone);
		waitFor(() -> server.smsCode(phone) != null);
		// No button is pressed: typing the full code is what starts the login, as the wait that
		// follows shows.
		type(verify, "jzyx_phone_login_captcha_et_captcha", server.smsCode(phone));
		waitForLogin(phone);
	}

	@Test
	public void oneTapLoginWithSkinAndPrivacyConfirmation() throws JSONException {
		// With a SIM operator set, the login button leads to the one-tap auth page instead of
		// phone input.
		sim("46000");
		tap("btn_login");
		Dialog auth = authPage();
		// The skin banner must come out as a BitmapDrawable, which the file decoder above makes
		// possible.
		assertTrue(((ImageView) view(auth, "jzyx_one_login_skin")).getDrawable() instanceof BitmapDrawable);
		GradientDrawable button = (GradientDrawable) view(auth, "gt_one_login_submit_layout").getBackground();
		assertEquals(Color.parseColor("#5B8BFF"), button.getColor().getDefaultColor());
		assertFalse(((CheckBox) view(auth, "gt_one_login_check")).isChecked());

		// The privacy box is left unticked, so submit first brings up a confirmation whose agree
		// button carries the one-tap login on.
		press(view(auth, "gt_one_login_submit_layout"));
		press(view(auth, "jzyx_one_login_confirm_agree"));
		waitForLogin("13800000000");
		assertTrue(server.requestLog().contains("POST /user/gtOneLogin"));
	}

	@Test
	public void oneTapSwitchFallsBackToPhoneInputAndClosingCancels() {
		sim("46000");
		tap("btn_login");
		// The switch link leaves the auth page for phone input, and closing that dialog reports
		// login cancelled.
		press(view(authPage(), "gt_one_login_switch_tv"));
		PhoneInputDialog input = showing(PhoneInputDialog.class);
		press(view(input, "jzyx_window_close"));
		waitFor(() -> userInfo().equals("登录取消"));
	}

	@Test
	public void phoneAndSmsCodeRegistersAndLogsIn() throws JSONException {
		tap("btn_login");
		PhoneInputDialog input = showing(PhoneInputDialog.class);
		// Pressing next with an empty number only shows the blank-number toast.
		press(view(input, "jzyx_phone_next_setup"));
		waitForToast(Util.getText("jzyx_phone_error_blank"));

		type(input, "jzyx_phone_input", "13911112222");
		press(view(input, "jzyx_phone_next_setup"));
		// The privacy box is not ticked here, so the confirmation comes between the number and the
		// code dialog.
		PrivacyConfirmationDialog privacy = showing(PrivacyConfirmationDialog.class);
		press(view(privacy, "jzyx_one_login_confirm_agree"));

		PhoneVerifyLoginDialog verify = showing(PhoneVerifyLoginDialog.class);
		waitFor(() -> server.smsCode("13911112222") != null);
		String code = server.smsCode("13911112222");
		// Only the first digit is changed so the code keeps its length, for example 123456 becomes
		// 923456 and 934567 becomes 034567. The server rejects it and the user info stays at its
		// initialised text.
		String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
		type(verify, "jzyx_phone_login_captcha_et_captcha", wrong);
		waitFor(() -> ShadowToast.showedToast("验证码错误"));
		assertEquals("初始化成功", userInfo());

		// With no send interval the resend button is accepted straight away, and the log must grow
		// by exactly one send.
		server.setSmsInterval(0);
		int sent = sends();
		press(view(verify, "jzyx_phone_login_captcha_btn_captcha"));
		waitFor(() -> sends() == sent + 1);
		waitForToast("验证码已发送");
		type(verify, "jzyx_phone_login_captcha_et_captcha", server.smsCode("13911112222"));
		waitForLogin("13911112222");
		// A loading dialog was shown during the login and is dismissed once the login finishes.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof JZDialogLoading));
		assertNull(find(JZDialogLoading.class));
	}

	@Test
	public void phonePasswordLogsInAndWrongPasswordIsRefused() throws JSONException {
		server.addAccount(null, "secret123", "13922223333");
		tap("btn_login");
		// From the code dialog the test switches to password login for the same number.
		press(view(toVerify("13922223333"), "jzyx_phone_login_pwd"));
		PhonePwdLoginDialog pwd = showing(PhonePwdLoginDialog.class);
		type(pwd, "jzyx_phone_login_pwd_et_pwd", "wrong123");
		press(view(pwd, "jzyx_phone_login_btn_sure"));
		// A wrong password gives a toast and no login.
		waitForToast("密码错误");
		assertEquals("初始化成功", userInfo());

		type(pwd, "jzyx_phone_login_pwd_et_pwd", "secret123");
		press(view(pwd, "jzyx_phone_login_btn_sure"));
		waitForLogin("13922223333");
	}

	@Test
	public void forgottenPasswordIsResetInDialogsAndTheNewOneLogsIn() throws JSONException {
		server.addAccount(null, "secret123", "13933334444");
		// toVerify already has a code sent for this number, so the interval is set to zero to let
		// the reset dialog's own request through.
		server.setSmsInterval(0);
		tap("btn_login");
		press(view(toVerify("13933334444"), "jzyx_phone_login_pwd"));
		press(view(showing(PhonePwdLoginDialog.class), "jzyx_common_login_forget_pwd"));
		ForgetPwdDialog forget = showing(ForgetPwdDialog.class);
		// The number is shown masked, 139****4444.
		assertEquals("139****4444", ((TextView) view(forget, "jzyx_forget_phone_show")).getText().toString());
		press(view(forget, "jzyx_phone_login_captcha_btn_captcha"));
		// String.valueOf turns a missing code into "null", which has 4 characters, so this waits
		// for a 6-character code.
		waitFor(() -> String.valueOf(server.smsCode("13933334444")).length() == 6);
		type(forget, "jzyx_forget_pwd_captcha_et", server.smsCode("13933334444"));
		type(forget, "jzyx_forget_reset_pwd", "newpass88");
		// After the reset the password dialog comes back, and the new password must log in.
		press(view(forget, "jzyx_forget_pwd_next_setup"));

		PhonePwdLoginDialog pwd = showing(PhonePwdLoginDialog.class);
		type(pwd, "jzyx_phone_login_pwd_et_pwd", "newpass88");
		press(view(pwd, "jzyx_phone_login_btn_sure"));
		waitForLogin("13933334444");
	}

	@Test
	public void savedAccountsAreListedSwitchedDeletedAndOtherAccountOpensPhoneInput() throws Exception {
		// With auto-login on, the login button goes through the saved accounts instead of opening
		// phone input at once.
		autoLogin("1");
		tap("btn_login");
		codeLogin("13944445555");
		tap("btn_logout");
		// Logout clears the user info text.
		waitFor(() -> userInfo().isEmpty());

		// A saved account and no valid token: the account list, whose "other account" opens the phone dialogs.
		server.setTokenTtl(-60);
		tap("btn_login");
		press(view(showing(SelectDialog.class), "jzyx_select_other_submit"));
		codeLogin("13955556666");

		// B is logged in with an expired token: login shows both saved accounts.
		tap("btn_login");
		SelectDialog select = showing(SelectDialog.class);
		press(view(select, "jzyx_select_account_dropdown"));
		ViewGroup rows = (ViewGroup) view(select, "jzyx_account_dropdown_rows");
		// One row for each saved account.
		assertEquals(2, rows.getChildCount());
		View rowB = (View) account(rows, "13955556666").getParent();
		// The row being deleted is for the account that is logged in. Confirming with the dialog's
		// negative button removes the row and clears the user info.
		press(rowB.findViewById(Util.getResourceId("jzyx_account_dropdown_delete", "id")));
		press(showing(AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE));
		waitFor(() -> userInfo().isEmpty());
		assertEquals(1, rows.getChildCount());

		// Picking the remaining account and submitting it logs in, with a token check recorded in
		// the server's log.
		press(account(rows, "13944445555"));
		press(view(select, "jzyx_select_login_submit"));
		waitForLogin("13944445555");
		assertTrue(server.requestLog().contains("POST /user/tokenVerifySdk"));
	}

	@Test
	public void closingTheAccountListWithNoLoginListenerJustClosesIt() {
		// The listener lives in a private field, so it is read, cleared and put back by
		// reflection, leaving later tests their login callback.
		OnResultListener listener = ReflectionHelpers.getField(JZYXSDK.getInstance(), "loginResultListener");
		ReflectionHelpers.setField(JZYXSDK.getInstance(), "loginResultListener", null);
		SelectDialog select = new SelectDialog(game);
		select.show();
		press(view(select, "jzyx_window_close"));
		assertFalse(select.isShowing());
		ReflectionHelpers.setField(JZYXSDK.getInstance(), "loginResultListener", listener);
	}

	@Test
	public void minorsIdentityResultShowsInMessageDialog() throws JSONException {
		// The server now requires identity, so after the code login the bind-identity dialog comes
		// before any login is reported.
		server.setIdVerifyRequired(true);
		tap("btn_login");
		PhoneVerifyLoginDialog verify = toVerify("13966667777");
		waitFor(() -> server.smsCode("13966667777") != null);
		type(verify, "jzyx_phone_login_captcha_et_captcha", server.smsCode("13966667777"));
		BindIdentityDialog bind = showing(BindIdentityDialog.class);
		assertEquals("初始化成功", userInfo());
		type(bind, "jzyx_bind_id_et_name", "张小明");
		type(bind, "jzyx_bind_id_et_number", "110101201501010011");
		press(view(bind, "jzyx_bind_identity_btn_sure"));

		MessageDiaLog message = showing(MessageDiaLog.class);
		// The message dialog shows the server's verdict for this name and number: verified, and
		// under 18 with time and top-up limits.
		assertEquals("实名认证成功。您未满18周岁，游戏时间和充值将受到限制",
				((TextView) view(message, "jzyx_message_view")).getText().toString());
		// The login is reported while the message dialog is still open; its button only closes it.
		waitForLogin("13966667777");
		press(view(message, "jzyx_check_submit"));
		assertFalse(message.isShowing());
	}
}
