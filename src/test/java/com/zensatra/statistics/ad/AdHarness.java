package com.zensatra.statistics.ad;

import com.example.myapplication.DemoHarness;
import com.zensatra.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ad.AdPlatformAdapter;
import standin.server.StandinServer;

/** Starts the game activity with the stand-in server behind the SDK; it loads the ad service with the stand-in adapter. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdHarness {
	protected StandinServer server;
	protected AppActivity game;
	protected JZAdSendService service;
	protected AdPlatformAdapter adapter;

	@Before
	public void startGame() throws Exception {
		server = new StandinServer();
		server.start();
		// a new game process: no ad service or queued record of an earlier test
		JZAdSendService.sendService = null;
		com.zensatra.sdk.lib.MarkHelper.getInstance().clear();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		service = JZAdSendService.getInstance(game);
		adapter = (AdPlatformAdapter) service.getAdManager();
	}

	@After
	public void stopGame() {
		server.stop();
	}

	/** The adapter's calls, by method name. */
	List<String> calls() {
		List<String> calls = new ArrayList<>();
		for (AdPlatformAdapter.Report report : adapter.getReports()) calls.add(report.method);
		return calls;
	}

	/** The adapter's last call. */
	AdPlatformAdapter.Report last() {
		List<AdPlatformAdapter.Report> reports = adapter.getReports();
		return reports.get(reports.size() - 1);
	}

	/** Ad records (they carry "event") that reached the tracker. */
	List<Map<String, String>> adRecords() {
		List<Map<String, String>> records = new ArrayList<>();
		for (Map<String, String> mark : server.trackerLog()) if (mark.containsKey("event")) records.add(mark);
		return records;
	}

	static void waitFor(java.util.function.BooleanSupplier condition) {
		DemoHarness.waitFor(condition);
	}
}
