package com.zensatra.bridge;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensatra.AppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.StandinServer;

/**
 * Starts the Cocos game activity (AppActivity: framework config, channel init, ad plugin) with the stand-in server
 * behind the SDK; the tests then call JNICall's static methods as the JS side does. DemoHarness's static helpers
 * (waitFor, view, tap) work here too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	protected StandinServer server;
	protected ActivityController<AppActivity> controller;
	protected AppActivity game;

	@Before
	public void startGame() throws Exception {
		server = new StandinServer();
		server.start();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		game = controller.get();
	}

	@After
	public void stopGame() {
		server.stop();
	}

	/** Number of scripts the bridge has run so far; jsSince(mark) gives the ones after it. */
	public static int jsMark() {
		return Cocos2dxJavascriptJavaBridge.getEvaluatedStrings().size();
	}

	public static List<String> jsSince(int mark) {
		List<String> all = Cocos2dxJavascriptJavaBridge.getEvaluatedStrings();
		return all.subList(mark, all.size());
	}

	/** The activity intent the app started last (from the game or the application context). */
	public Intent started() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** Makes the package manager know an installed app of that package. */
	public void installApp(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	/** The first view under root showing this text. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
