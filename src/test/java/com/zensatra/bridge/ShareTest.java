/*
 * Shares a screenshot through ShareSDKUtil, checks the parameters OnekeyShare recorded, then
 * answers the share panel by tapping its buttons. It waits for the shareCallBack script on the
 * Cocos bridge after a mark taken before each share.
 */
package com.zensatra.bridge;

import static com.example.myapplication.DemoHarness.tap;
import static com.example.myapplication.DemoHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zensatra.ShareSDKUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.SharePanelActivity;

/** Job 9: sharing a screenshot through the share panel; the result reaches JS as java_js.shareCallBack. */
public class ShareTest extends GameHarness {

	@Test
	public void shareReportsResultToJs() throws Exception {
		File shot = new File(game.getCacheDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final int shared = jsMark();
		// Platform code 3 is expected to map to Wechat, with title, text and image path passed
		// through; code 1 later maps to QQ with both texts blank.
		ShareSDKUtil.shareScreenShot(true, 3, "道友请留步", "来一起修仙", shot.getPath());
		Map<String, String> params = OnekeyShare.getLastShareParams();
		assertEquals("Wechat", params.get("platform"));
		assertEquals("道友请留步", params.get("title"));
		assertEquals("来一起修仙", params.get("text"));
		assertEquals(shot.getPath(), params.get("imagePath"));
		// Confirming in the panel reports 1 to JS, while cancelling or refusing consent reports 2.
		tap(withText(panel().getWindow().getDecorView(), "分享"));
		waitFor(() -> jsSince(shared).contains("java_js.shareCallBack(1);"));

		// QQ shares the image only; leaving the panel is a failed share for the JS
		final int cancelled = jsMark();
		ShareSDKUtil.shareScreenShot(true, 1, "道友请留步", "来一起修仙", shot.getPath());
		assertEquals("QQ", OnekeyShare.getLastShareParams().get("platform"));
		assertEquals("", OnekeyShare.getLastShareParams().get("title"));
		assertEquals("", OnekeyShare.getLastShareParams().get("text"));
		tap(withText(panel().getWindow().getDecorView(), "取消"));
		waitFor(() -> jsSince(cancelled).contains("java_js.shareCallBack(2);"));

		// without the user's consent nothing is shared
		final int refused = jsMark();
		ShareSDKUtil.shareScreenShot(false, 4, "道友请留步", "来一起修仙", shot.getPath());
		waitFor(() -> jsSince(refused).contains("java_js.shareCallBack(2);"));
	}

	/**
	 * Robolectric only records started activities, so the panel is built from the intent the share
	 * call started.
	 */
	private SharePanelActivity panel() {
		Intent intent = started();
		assertEquals(SharePanelActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SharePanelActivity.class, intent).setup().get();
	}
}
