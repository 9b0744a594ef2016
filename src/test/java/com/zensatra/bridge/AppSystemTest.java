/*
 * Drives JNICall's static entry points against the game activity that GameHarness starts, then
 * reads what each call left in Robolectric's shadows: started intents, the process-kill record,
 * package manager and installer sessions, window insets, permission requests and the events TDUtil
 * keeps. started() takes the next recorded intent, so each check must follow its own call in
 * order.
 */
package com.zensatra.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.example.myapplication.MainActivity;
import com.util.TDUtil;
import com.zensatra.AppActivity;
import com.zensatra.JNICall;
import com.zensatra.sdk.activity.KfWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.List;

/** Jobs 3, 6 and 8: restart, installed apps and install; URL, notch, DNS, config; permissions and analytics. */
public class AppSystemTest extends GameHarness {

	@Test
	public void restartLaunchesAppThenEndsProcess() {
		// restart() is expected both to start MainActivity with FLAG_ACTIVITY_CLEAR_TOP and to
		// kill the current pid.
		JNICall.restart();
		Intent launch = started();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Robolectric's ShadowProcess records the kill instead of ending the JVM
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void installedCheckAndInstallOfHeldApk() throws Exception {
		// checkHasApk only sees packages the package manager knows, so it turns from false to true
		// once installApp registers the package.
		assertFalse(JNICall.checkHasApk("com.taptap"));
		installApp("com.taptap");
		assertTrue(JNICall.checkHasApk("com.taptap"));

		File apk = new File(game.getCacheDir(), "update.apk");
		AppActivity.setApkPath(apk.getPath());
		// With no file at the saved path, install() must return false.
		assertFalse("no file yet", JNICall.install());
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[]{'P', 'K', 3, 4});
		}
		assertTrue(JNICall.install());
		// One session in total shows that the failed call opened none and the successful one
		// opened exactly one.
		assertEquals(1, game.getPackageManager().getPackageInstaller().getAllSessions().size());
	}

	@Test
	public void urlNotchDnsAndAssetsConfig() throws Exception {
		JNICall.openURL("https://example.com/notice", true);
		Intent inApp = started();
		assertEquals(KfWebActivity.class.getName(), inApp.getComponent().getClassName());
		assertEquals("https://example.com/notice", inApp.getStringExtra("url"));
		// With false, the same URL goes to an ACTION_VIEW intent that carries it as data instead
		// of the in-app web page.
		JNICall.openURL("https://example.com/notice", false);
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.com/notice"), browser.getData());

		assertEquals(0, JNICall.getNotchHeight());
		// a phone of another brand whose cutout is one rect at the top
		DisplayCutout cutout = new DisplayCutout(Insets.of(0, 90, 0, 0), null, new Rect(400, 0, 680, 90), null, null);
		// getNotchHeight reads the insets the view root last received, so they are replaced by
		// reflection. With a 90 px top safe inset and a bounding rect spanning rows 0 to 90, the
		// height goes from 0 to 90.
		ReflectionHelpers.setField(game.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets",
				new WindowInsets.Builder().setDisplayCutout(cutout).build());
		assertEquals(90, JNICall.getNotchHeight());
		// Only checks that the answer for localhost parses as a loopback address, whatever its
		// exact text.
		assertTrue(InetAddress.getByName(JNICall.getHttpDnsIp("localhost")).isLoopbackAddress());
		assertEquals("https://example.com/privacy.html", JNICall.getAssetsConfigValue("privacyUrl"));
		// A key absent from the assets config gives an empty string, not null.
		assertEquals("", JNICall.getAssetsConfigValue("no_such_key"));
	}

	@Test
	public void permissionAndAnalytics() throws Exception {
		assertFalse(JNICall.checkPermissionIsOpen(Manifest.permission.CAMERA));
		JNICall.requestPermissions(Manifest.permission.CAMERA, 7);
		// Pending main-thread work runs before the request is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
		shadowOf(game).grantPermissions(Manifest.permission.CAMERA);
		// The permission check turns true once the shadow grants the permission.
		assertTrue(JNICall.checkPermissionIsOpen(Manifest.permission.CAMERA));

		JNICall.tdLogin("u-t8");
		JNICall.tdSuperProperties("{\"server\":\"s1\",\"vip\":2}");
		JNICall.tdEvent("level_up");
		List<JSONObject> events = TDUtil.getEvents();
		// The last recorded event must carry the account from tdLogin and the super properties
		// merged into its properties, with vip kept as a number.
		JSONObject event = events.get(events.size() - 1);
		assertEquals("level_up", event.getString("event"));
		assertEquals("u-t8", event.getString("account_id"));
		assertEquals("s1", event.getJSONObject("properties").getString("server"));
		assertEquals(2, event.getJSONObject("properties").getInt("vip"));
	}
}
