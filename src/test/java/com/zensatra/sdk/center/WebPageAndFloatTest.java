/*
 * Checks two things the SDK shows besides its login windows. The first is the KfWebActivity web
 * page, opened by Extend function 2009 and by the agreement links on the common login screen. The
 * second is the floating "SDK" entry that the SDK adds to the game window's decor view after
 * login. The entry's visibility follows the game activity's pause and resume, and it is removed on
 * logout and when the activity is destroyed.
 */
package com.zensatra.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quicksdk.Extend;
import com.zensatra.sdk.activity.KfWebActivity;
import com.zensatra.sdk.activity.StartActivity;
import com.zensatra.sdk.activity.UserCenterInfoActivity;

import org.junit.Test;

import java.time.Duration;

public class WebPageAndFloatTest extends CenterHarness {

	@Test
	public void customerCentreAndAgreementLinksOpenTheWebPage() {
		Extend.getInstance().callFunction(game, 2009);
		assertPage(open(game, KfWebActivity.class), "客服中心", "https://example.com/service.html");

		startType("common");
		tap("btn_login");
		StartActivity start = open(game, StartActivity.class);
		TextView agreement = (TextView) view(start, "jzyx_common_login_check");
		tapLink(agreement, "《用户协议》");
		assertPage(open(start, KfWebActivity.class), "用户协议", "https://example.com/protocol.html");
		// Both agreement pages open from the same StartActivity; the main looper is moved on a
		// second between the two link taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tapLink(agreement, "《隐私政策》");
		assertPage(open(start, KfWebActivity.class), "隐私协议", "https://example.com/privacy.html");
	}

	@Test
	public void floatingEntryFollowsTheLoginAndTheGameScreen() {
		server.addAccount("float01", "Qw12er34", null);
		loggedIn("float01", "Qw12er34");
		View entry = floatEntry();
		assertEquals(View.VISIBLE, entry.getVisibility());
		tap(entry);
		open(game, UserCenterInfoActivity.class);

		// Pausing hides the entry without removing it, and resuming shows the same view again.
		controller.pause();
		assertEquals(View.GONE, entry.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, entry.getVisibility());

		tap("btn_logout");
		// Logout removes the view from the decor view, so floatEntry finds nothing.
		assertNull(floatEntry());

		loggedIn("float01", "Qw12er34");
		assertEquals(View.VISIBLE, floatEntry().getVisibility());
		// Destroying the game activity removes the entry as well.
		controller.pause().stop().destroy();
		assertNull(floatEntry());
	}

	private static void assertPage(KfWebActivity page, String title, String url) {
		assertEquals(title, text(page, "jzyx_ui_web_title"));
		// The URL is whatever the WebView last loaded, as recorded by its shadow.
		assertEquals(url, shadowOf((WebView) view(page, "jzyx_ui_web_view")).getLastLoadedUrl());
	}

	/** What a tap on the link's words does: LinkMovementMethod calls the span under the finger. */
	private static void tapLink(TextView view, String words) {
		Spanned text = (Spanned) view.getText();
		// Only the first occurrence of the words is used. The assertion needs exactly one
		// ClickableSpan over them and an enabled view before onClick is called directly.
		int at = text.toString().indexOf(words);
		ClickableSpan[] spans = text.getSpans(at, at + words.length(), ClickableSpan.class);
		assertTrue("no link on " + words, view.isEnabled() && spans.length == 1);
		spans[0].onClick(view);
	}

	/** The SDK's button on the game screen: the view it adds to the decor view, or null. */
	private View floatEntry() {
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		// Only direct children of the decor view are scanned, and the first TextView whose text
		// equals "SDK" exactly is returned.
		for (int i = 0; i < decor.getChildCount(); i++) {
			View child = decor.getChildAt(i);
			if (child instanceof TextView && "SDK".contentEquals(((TextView) child).getText())) {
				return child;
			}
		}
		return null;
	}
}
