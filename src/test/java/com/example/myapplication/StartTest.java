package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.quicksdk.Extend;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.service.JZUser;

import org.junit.After;
import org.junit.Test;

import java.util.Map;

/**
 * The framework's calls on the demo game screen: init, exit, logout, role report and the extend calls.
 */
public class StartTest extends DemoHarness {

	@After
	public void leaveSdkAsFound() {
		// The SDK's state is static and outlives the test: sign out and restore the default start type.
		if (JZUser.hasLogin()) {
			tap("btn_logout");
		}
		Extend.getInstance().callFunctionWithParams(game, 2008, "onepass");
	}

	@Test
	public void initReportsSuccess() {
		assertEquals("初始化成功", userInfo());
		waitFor(() -> events("sdk_initial") == 1);
	}

	@Test
	public void exitReportsSuccess() {
		tap("btn_exit");
		assertTrue(game.isFinishing());
	}

	@Test
	public void logoutAfterLoginClearsUser() throws Exception {
		String uid = login("demo01", "pass123");
		assertEquals("登录成功 uid=" + uid + " token=" + server.tokenOf(uid), userInfo());
		waitFor(() -> events("sdk_platform_success") == 1 && events("sdk_login_success") == 1);
		tap("btn_logout");
		assertEquals("", userInfo());
		assertFalse(JZUser.hasLogin());
	}

	@Test
	public void roleReportSentOncePerLogin() throws Exception {
		String uid = login("demo01", "pass123");
		tap("btn_uprole");
		waitFor(() -> events("start_game") == 1);
		tap("btn_uprole");
		// Another login's tracker event, sent after the second report, marks when that report would have arrived.
		tap("btn_logout");
		login("demo01", "pass123");
		waitFor(() -> events("sdk_platform_success") == 2);
		assertEquals(1, events("start_game"));
		Map<String, String> event = event("start_game");
		assertEquals(uid, event.get("user_id"));
		assertTrue(event.get("ext_params"), event.get("ext_params").contains("\"role_id\":\"10001\""));
	}

	@Test
	public void extendCallsReachSdk() throws Exception {
		Extend extend = Extend.getInstance();
		extend.callFunctionWithParams(game, 2000, "false");
		assertFalse(JZYXSDK.getInstance().isSnsLogin());
		extend.callFunctionWithParams(game, 2000, Boolean.TRUE);
		assertTrue(JZYXSDK.getInstance().isSnsLogin());
		// 2007 only sets a flag that nothing in the SDK reads yet.
		java.lang.reflect.Field guestLogin = JZYXSDK.class.getDeclaredField("guestLogin");
		guestLogin.setAccessible(true);
		extend.callFunctionWithParams(game, 2007, "true");
		assertTrue(guestLogin.getBoolean(JZYXSDK.getInstance()));
		extend.callFunctionWithParams(game, 2007, Boolean.FALSE);
		assertFalse(guestLogin.getBoolean(JZYXSDK.getInstance()));

		assertEquals("", extend.callFunction(game, 2001));
		server.addAccount("demo01", "pass123", null);
		server.setIdCode("demo01", "1101**********1234");
		login("demo01", "pass123");
		assertEquals("1101**********1234", extend.callFunction(game, 2001));
		assertEquals("false", extend.callFunction(game, 2002));
		assertEquals("common", JZYXSDK.getInstance().getStartType());
	}

	/** The harness's password login, with the account made on the server first. Returns the user id. */
	private String login(String account, String password) throws Exception {
		if (server.user(account) == null) {
			server.addAccount(account, password, null);
		}
		passwordLogin(account, password);
		return JZUser.getUserId();
	}

	private int events(String type) {
		int n = 0;
		for (Map<String, String> e : server.trackerLog()) {
			if (type.equals(e.get("event_type"))) n++;
		}
		return n;
	}

	private Map<String, String> event(String type) {
		for (Map<String, String> e : server.trackerLog()) {
			if (type.equals(e.get("event_type"))) return e;
		}
		return null;
	}
}
