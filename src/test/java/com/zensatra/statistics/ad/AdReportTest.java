/*
 * Robolectric tests of JZAdSendService on the game activity that AdHarness starts. They check
 * which adapter calls the activity's lifecycle and the service's reports produce, in order. They
 * check which records reach the StandinServer tracker and MarkHelper's queue. The queue is shared:
 * reports made before load must leave it unchanged, and pay() drains it to read each pay record.
 * The pay test sets the server's pay check answer before each pay and compares the recharge calls
 * that follow.
 */
package com.zensatra.statistics.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.lib.MarkHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ad.AdPlatformAdapter;

/** The game activity's ad service: its lifecycle, the funnel reports and the pay amount check. */
public class AdReportTest extends AdHarness {

	/**
	 * Each call builds a new map, so comparing it with the adapter's params checks content, not
	 * identity.
	 */
	static HashMap<String, String> uid() {
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", "100001");
		return params;
	}

	static int queued() {
		return MarkHelper.getInstance().QueueLength();
	}

	@Test
	public void gameActivityHandsTheAdapterItsLifecycle() {
		// Activity setup alone gives these three calls, in this order.
		assertEquals(asList("load", "init", "onResume"), calls());
		game.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("onRequestPermissionsResult", last().method);
		// The adapter's params hold the request code as the string "7".
		assertEquals("7", last().params.get("requestCode"));
	}

	@Test
	public void reportsReachTheAdapterAndTheTracker() {
		service.active(uid());
		service.login(uid());
		service.createGameRole(uid());
		assertEquals(asList("load", "init", "onResume", "active", "login", "createGameRole"), calls());
		assertEquals(uid(), last().params);

		// the SDK's role report (the channel's setGameRoleInfo after a login) is a tracker event: it sends the queue along
		JZYXSDK.getInstance().intoGame("create_role", "r1", "1", "角色", "0");
		waitFor(() -> events().containsAll(asList("init", "active", "login", "create_role")));
		// events() and adRecords() read the same tracker log in the same order, so an index from
		// one finds the matching record in the other.
		Map<String, String> active = adRecords().get(events().indexOf("active"));
		assertEquals(JZYXSDK.getInstance().getGameId(), active.get("game_id"));
		assertEquals(JAdManagerHelper.getInstance().getDevice(), active.get("device"));
	}

	@Test
	public void reportsBeforeLoadAreDropped() {
		JZAdSendService notLoaded = new JZAdSendService(game);
		int before = queued();
		notLoaded.active(uid());
		notLoaded.login(uid());
		notLoaded.createGameRole(uid());
		// An unchanged queue length means reports made before load are dropped, not queued for
		// later.
		assertEquals(before, queued());

		AdPlatformAdapter plugin = new AdPlatformAdapter();
		notLoaded.load(game, plugin);
		// Loading gives exactly one adapter call, and none of the three earlier reports is
		// replayed to it.
		assertEquals(1, plugin.getReports().size());
	}

	@Test
	public void payReportsTheAmountTheServerChecks() {
		// A check answer of 6 gives pay_result "1" and a recharge of 6, the checked amount, not
		// the 9 that was asked for.
		server.setPayCheckData(6);
		assertEquals("1", pay(9, "o1").optString("pay_result"));
		// A check answer of 0 gives pay_result "0" and no recharge, which is why "o2" is missing
		// from the list at the end.
		server.setPayCheckData(0);
		assertEquals("0", pay(9, "o2").optString("pay_result"));
		// With no check answer, the record carries the requested 9 as format_value and the
		// recharge uses 9.
		server.setPayCheckData(null);
		assertEquals("9", pay(9, "o3").optString("format_value"));

		List<String> recharges = new ArrayList<>();
		for (AdPlatformAdapter.Report report : adapter.getReports()) {
			if (report.method.equals("recharge")) recharges.add(report.params.get("orderId") + "=" + report.params.get("amount"));
		}
		assertEquals(asList("o1=6", "o3=9"), recharges);
		Map<String, String> check = server.payCheckLog().get(0);
		// The first check request carries the requested amount 9, not the checked 6.
		assertEquals(asList("9", "v2", JAdManagerHelper.getInstance().getAppId()), asList(check.get("amount"), check.get("version"), check.get("appId")));
	}

	/** Pays and waits for the answer's pay record, taken from the queue. */
	JSONObject pay(int amount, String orderId) {
		int before = queued();
		service.pay(amount, orderId);
		// Waits for the answer's record, then drains the whole queue and keeps the last item. The
		// drain also leaves the queue empty for the next pay.
		waitFor(() -> queued() > before);
		Object record = null;
		while (queued() > 0) record = MarkHelper.getInstance().deQueue();
		assertTrue(record instanceof JSONObject);
		return (JSONObject) record;
	}

	List<String> events() {
		List<String> events = new ArrayList<>();
		for (Map<String, String> record : adRecords()) events.add(record.get("event"));
		return events;
	}
}
