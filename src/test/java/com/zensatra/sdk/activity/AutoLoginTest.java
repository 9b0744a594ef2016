package com.zensatra.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.example.myapplication.MainActivity;
import com.quicksdk.utility.AppConfig;
import com.zensatra.sdk.core.JZYXSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Properties;

/** Login with the token and accounts the SDK stored at earlier logins. */
public class AutoLoginTest extends LoginScreens {

	/**
	 * The demo is packaged with the framework setting is_auto_login=0, which makes UserAdapter.login open the
	 * login screens straight away; a game packaged with 1 gets the SDK's stored-login path. The framework's
	 * settings stand-in has no setter, and its values outlive the test.
	 */
	private static void autoLogin(String value) throws Exception {
		Field values = AppConfig.class.getDeclaredField("values");
		values.setAccessible(true);
		((Properties) values.get(AppConfig.getInstance())).setProperty("is_auto_login", value);
	}

	@Before
	public void packagedWithAutoLogin() throws Exception {
		autoLogin("1");
	}

	@After
	public void packagedAsTheDemo() throws Exception {
		autoLogin("0");
	}

	@Test
	public void storedUnexpiredTokenLogsInWithoutAScreen() {
		String uid = server.addAccount("player01", "secret1", null);
		submit(commonLogin(), "player01", "secret1");
		awaitLogin();

		// The game is started again; the SDK's stored token is all that is left of the session.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		waitFor(() -> userInfo().startsWith("初始化"));
		while (shadowOf(game).getNextStartedActivity() != null) {
			// drop the screens the earlier session started
		}
		login();
		awaitLogin();
		assertEquals(loggedIn(uid), userInfo());
		assertTrue(server.requestLog().contains("POST /user/tokenVerifySdk"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void gameScreenReplacedWhileTheSkinLoadsFailsThatLoginAndLetsTheNextOneOpen() {
		server.addAccount("player01", "secret1", null);
		server.setTokenTtl(-1);
		submit(commonLogin(), "player01", "secret1");
		awaitLogin();
		JZYXSDK.getInstance().setGetSkin(false);
		ActivityController<MainActivity> old = controller;
		// The stand-in answers nothing while its lock is held: the skin comes after the game screen is replaced.
		synchronized (server) {
			login();
			game.finish();
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			game = controller.get();
			waitFor(() -> userInfo().startsWith("初始化"));
		}
		waitFor(() -> userInfo().startsWith("登录失败"));
		old.pause().stop().destroy();
		tap("btn_login");
		screen(SelectActivity.class);
	}

	@Test
	public void expiredTokenOpensSelectWherePickingAnotherSavedAccountSwitches() {
		String first = server.addAccount("player01", "secret1", null);
		server.addAccount("player02", "secret2", null);
		submit(commonLogin(), "player01", "secret1");
		awaitLogin();
		tap("btn_logout");
		login();
		press(screen(SelectActivity.class), "jzyx_select_other_submit");
		press(screen(StartActivity.class), "jzyx_start_btn_common");
		CommonLoginActivity common = screen(CommonLoginActivity.class);
		agree(common, "jzyx_common_login_check");
		server.setTokenTtl(-1);
		submit(common, "player02", "secret2");
		awaitLogin();

		login();
		SelectActivity select = screen(SelectActivity.class);
		press(select, "jzyx_select_account_dropdown");
		ViewGroup rows = (ViewGroup) shadowOf(game.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.zensatra.sdk.utils.Util.getResourceId("jzyx_account_dropdown_rows", "id"));
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup content = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(1);
			if ("player01".equals(((TextView) content.getChildAt(1)).getText().toString())) {
				tap(content);
			}
		}
		press(select, "jzyx_select_login_submit");
		waitFor(() -> userInfo().contains("uid=" + first));
		assertEquals(loggedIn(first), userInfo());
	}
}
