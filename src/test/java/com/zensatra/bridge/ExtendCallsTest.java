/*
 * Exercises the extend call codes that JNICall forwards to the SDK, then the real-name flow: a
 * password login on the SDK's screen, then getRealNameInfo, which answers the JS side only after
 * the identity form is filled. Answers are read as scripts the Cocos bridge evaluated after a
 * mark, so output from earlier calls is ignored.
 */
package com.zensatra.bridge;

import static com.example.myapplication.DemoHarness.tap;
import static com.example.myapplication.DemoHarness.view;
import static com.example.myapplication.DemoHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quicksdk.Extend;
import com.zensatra.JNICall;
import com.zensatra.sdk.activity.CommonLoginActivity;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.dialog.BindIdentityDialog;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;

/** Job 2: the framework's extend calls and the real-name info the JS waits for. */
public class ExtendCallsTest extends GameHarness {

	/** The SDK keeps the user and the open-login-view flag in singletons across tests. */
	@After
	public void logout() {
		JZUser.logout();
		JZYXSDK.getInstance().setShowLoginView(false);
	}

	@Test
	public void extendCallsAndConfig() {
		assertEquals("1001", JNICall.getQuickConfig("app_id"));
		SpUtil.saveString("jzoaid", "oaid-t8");
		// plugin_oaid is expected to echo the value saved under the jzoaid preference.
		assertEquals("oaid-t8", JNICall.getQuickConfig("plugin_oaid"));

		// 2008 stores its text argument as the SDK's start type unchanged.
		JNICall.quickCallFunctionWithParams(2008, "common");
		assertEquals("common", JZYXSDK.getInstance().getStartType());
		JNICall.quickCallFunctionWithParams(2008, "onepass");
		assertEquals("onepass", JZYXSDK.getInstance().getStartType());
		// 2000 and 2007 take the JS side's "true"/"false" text
		JNICall.quickCallFunctionWithParams(2000, "false");
		assertFalse(JZYXSDK.getInstance().isSnsLogin());
		JNICall.quickCallFunctionWithParams(2000, "true");
		assertTrue(JZYXSDK.getInstance().isSnsLogin());
		// 2007 is only checked not to throw.
		JNICall.quickCallFunctionWithParams(2007, "true");
	}

	@Test
	public void realNameInfoReachesJsAfterBinding() {
		final String uid = server.addAccount("t8player", "pw123456", null);
		// the password screen of the SDK ("common" start type)
		CommonLoginActivity login = Robolectric.buildActivity(CommonLoginActivity.class).setup().get();
		((CheckBox) view(login, "jzyx_common_login_check")).setChecked(true);
		((EditText) view(login, "jzyx_common_login_input")).setText("t8player");
		((EditText) view(login, "jzyx_common_pwd_input")).setText("pw123456");
		tap(view(login, "jzyx_login_btn_login"));
		// Login ends asynchronously, so the test polls until the SDK holds the user id the server
		// gave this account.
		waitFor(() -> JZUser.hasLogin() && uid.equals(JZUser.getUserId()));
		// Before binding, code 2001 gives an empty string.
		assertEquals("", JNICall.quickCallFunction(2001));

		final int mark = jsMark();
		JNICall.getRealNameInfo();
		waitFor(() -> bindDialog() != null);
		Dialog dialog = bindDialog();
		// The JS answer is held back while the form is open, so nothing has been evaluated since
		// the mark.
		assertTrue("no answer before binding", jsSince(mark).isEmpty());
		((EditText) view(dialog, "jzyx_bind_id_et_name")).setText("张三");
		((EditText) view(dialog, "jzyx_bind_id_et_number")).setText("110101199001011234");
		tap(view(dialog, "jzyx_bind_identity_btn_sure"));

		// The expected age counts whole years from the birth date carried in the entered ID number
		// to today, as the answer must, so the check stays right as time passes.
		int age = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
		final String js = "java_js.onGetRealNameInfoUpdate(\"age:" + age + "|realName:true|other:\");";
		waitFor(() -> jsSince(mark).contains(js));
		assertFalse(dialog.isShowing());
		// After binding, 2001 gives the ID masked: the first four and last four of its 18
		// characters are kept and the ten between become asterisks.
		assertEquals("1101**********1234", JNICall.quickCallFunction(2001));

		// the callback entry point too: 2002 is the guest check, 2004 opens the real-name form
		Extend.getInstance().callFunctionWithParamsCallBack(game, 2002, null);
		// Once the main looper has run, the guest check for this bound, logged-in user shows no
		// form.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(bindDialog());
		Extend.getInstance().callFunctionWithParamsCallBack(game, 2004, null);
		waitFor(() -> bindDialog() != null);
	}

	/**
	 * Returns a showing BindIdentityDialog, or null if there is none; isShowing is checked because
	 * Robolectric's shown-dialog list keeps dialogs after they are dismissed.
	 */
	private static Dialog bindDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof BindIdentityDialog && dialog.isShowing()) {
				return dialog;
			}
		}
		return null;
	}
}
