package com.zensatra.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.myapplication.DemoHarness;
import com.quicksdk.Extend;
import com.zensatra.sdk.core.JZYXSDK;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The demo with start type "common": login opens the SDK's activity screens. Robolectric destroys no finished
 * activity by itself, so the screens shown here are destroyed as the system would: the finished ones before the
 * next login, all of them at the end.
 */
public abstract class LoginScreens extends DemoHarness {
	private final List<ActivityController<?>> screens = new ArrayList<>();

	/** The SDK keeps the user in memory across tests: start signed out, through the demo's logout button. */
	@Before
	public void signedOut() {
		tap("btn_logout");
	}

	/** The pending UI work runs, the screens close, and the SDK is left signed out with the default start type. */
	@After
	public void closeScreens() {
		shadowOf(Looper.getMainLooper()).idle();
		for (ActivityController<?> c : screens) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		tap("btn_logout");
		Extend.getInstance().callFunctionWithParams(game, 2008, "onepass");
	}

	/** Extend 2008 "common", then the demo's login button. */
	protected void login() {
		for (ActivityController<?> c : screens) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		// Login screens other tests opened and never closed stay in BaseActivity's static set of open login
		// screens, and each screen closed here then marks the login view as still shown: with none of this
		// test's screens open, nothing is.
		JZYXSDK.getInstance().setShowLoginView(false);
		Extend.getInstance().callFunctionWithParams(game, 2008, "common");
		tap("btn_login");
	}

	/** The activity started last (by the SDK or a stand-in), created and shown. */
	protected <T extends Activity> T screen(Class<T> type) {
		try {
			waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		} catch (AssertionError e) {
			throw new AssertionError("no " + type.getSimpleName() + "; demo shows \"" + userInfo() + "\" after " + server.requestLog(), e);
		}
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Taps a view once the screens' repeat-tap filter (100 ms of wall time since the last tap or new screen) lets it through. */
	protected static void press(Activity activity, String id) {
		waitFor(() -> System.currentTimeMillis() - JZYXSDK.getInstance().getLastClickTime() > 100);
		tap(view(activity, id));
	}

	protected static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	protected static void agree(Activity activity, String id) {
		((CheckBox) view(activity, id)).setChecked(true);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String loggedIn(String uid) {
		assertTrue("no token for " + uid, server.tokenOf(uid) != null);
		return "登录成功 uid=" + uid + " token=" + server.tokenOf(uid);
	}

	protected void awaitLogin() {
		waitFor(() -> userInfo().startsWith("登录"));
	}

	/** StartActivity → CommonLoginActivity, terms ticked. */
	protected CommonLoginActivity commonLogin() {
		login();
		StartActivity start = screen(StartActivity.class);
		press(start, "jzyx_start_btn_common");
		CommonLoginActivity screen = screen(CommonLoginActivity.class);
		agree(screen, "jzyx_common_login_check");
		return screen;
	}

	protected static void submit(CommonLoginActivity screen, String account, String password) {
		type(screen, "jzyx_common_login_input", account);
		type(screen, "jzyx_common_pwd_input", password);
		press(screen, "jzyx_login_btn_login");
	}
}
