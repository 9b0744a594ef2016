/*
 * Checks the TapTap calls with and without the com.taptap package installed. With it, pages open
 * through ACTION_VIEW intents addressed to that package. Without it, openTapTap falls back to the
 * web URL with no package set, and the review page and updates are refused.
 */
package com.zensatra.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zensatra.JNICall;

import org.junit.Test;

/** Job 7: TapTap pages, init, update check and update; the web page when TapTap is not installed. */
public class TapTapTest extends GameHarness {
	private static final String TAP_URL = "https://www.taptap.cn/app/1001";
	private static final String WEB_URL = "https://example.com/game";

	@Test
	public void withoutTapTapFallsBackToWeb() {
		assertTrue(JNICall.openTapTap(TAP_URL, WEB_URL));
		Intent web = started();
		assertEquals(Uri.parse(WEB_URL), web.getData());
		assertNull(web.getPackage());
		assertFalse(JNICall.openReviewInTapTap(TAP_URL));
		JNICall.initTapTap();
		assertFalse(JNICall.canUpdateTapTap());
	}

	@Test
	public void withTapTapOpensItsPagesAndUpdates() {
		installApp("com.taptap");
		assertTrue(JNICall.openTapTap(TAP_URL, WEB_URL));
		assertTap(TAP_URL, started());
		// A trailing slash on the app URL is not doubled: TAP_URL plus a slash gives TAP_URL then
		// /review.
		assertTrue(JNICall.openReviewInTapTap(TAP_URL + "/"));
		assertTap(TAP_URL + "/review", started());

		JNICall.initTapTap();
		assertTrue(JNICall.canUpdateTapTap());
		JNICall.updateTapTap();
		shadowOf(Looper.getMainLooper()).idle();
		// After the main looper runs, the update opens the market details page of the game's own
		// package in TapTap.
		assertTap("market://details?id=" + game.getPackageName(), started());
	}

	private static void assertTap(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
		assertEquals("com.taptap", intent.getPackage());
	}
}
