package com.example.myapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quicksdk.Extend;
import com.zensatra.sdk.activity.CommonLoginActivity;
import com.zensatra.sdk.activity.StartActivity;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;

/**
 * Starts the demo game screen the way a phone would, with the stand-in server behind the SDK, and offers the few
 * moves the job tests make: tap a view, wait for the SDK's background work, open the activity the SDK started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DemoHarness {
	protected StandinServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity game;
	private static final List<ActivityController<?>> OPENED = new ArrayList<>();

	@Before
	public void startDemo() throws Exception {
		server = new StandinServer();
		server.start();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		waitFor(() -> userInfo().startsWith("初始化"));
	}

	@After
	public void stopDemo() {
		// the SDK's screens keep static state while they live: end the ones this test opened
		for (ActivityController<?> screen : OPENED) {
			if (!screen.get().isDestroyed()) {
				screen.destroy();
			}
		}
		OPENED.clear();
		server.stop();
	}

	/** Runs the main looper until the condition holds (the SDK's HTTP calls run on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static View view(Activity activity, String id) {
		return activity.findViewById(Util.getResourceId(id, "id"));
	}

	public static View view(Dialog dialog, String id) {
		return dialog.findViewById(Util.getResourceId(id, "id"));
	}

	public static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	public static void tap(View view) {
		// the SDK's buttons ignore a tap within 100 ms of the last one
		JZYXSDK.getInstance().setLastClickTime(0);
		assertTrue("not clickable: " + view, view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void tap(String id) {
		tap(view(game, id));
	}

	/** The activity the given one started last, created and shown. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, intent != null);
		assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		OPENED.add(screen);
		return screen.get();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Signs in through the demo's login button with start type "common" (extend 2008): start screen, account screen,
	 * account and password with the terms ticked.
	 */
	public void passwordLogin(String account, String password) {
		Extend.getInstance().callFunctionWithParams(game, 2008, "common");
		tap("btn_login");
		StartActivity start = open(game, StartActivity.class);
		tap(view(start, "jzyx_start_btn_common"));
		CommonLoginActivity screen = open(start, CommonLoginActivity.class);
		((EditText) view(screen, "jzyx_common_login_input")).setText(account);
		((EditText) view(screen, "jzyx_common_pwd_input")).setText(password);
		((CheckBox) view(screen, "jzyx_common_login_check")).setChecked(true);
		tap(view(screen, "jzyx_login_btn_login"));
		waitFor(() -> userInfo().startsWith("登录成功"));
	}

	public String userInfo() {
		return text(game, "tv_userInfo");
	}
}
