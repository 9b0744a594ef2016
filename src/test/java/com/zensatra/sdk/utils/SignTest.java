/*
 * Robolectric tests of three SDK helpers: the request signature, the strip of the byte order mark
 * from a response body, and the fallback when a saved button colour is rejected.
 */
package com.zensatra.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.http.TextResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignTest {

	@Test
	public void requestSignSortsKeysAndAppendsTheKey() {
		Map<String, String> params = new HashMap<>();
		params.put("phone", "13800000000");
		params.put("appid", "1001");
		// A HashMap has no order, yet appid comes first, so the keys are sorted before being
		// joined with "&".
		assertEquals("appid=1001&phone=13800000000", Util.generateSignString(params));
		// The signature is the MD5 of the sorted string with "&key=" and the key appended.
		assertEquals(Util.getMd5("appid=1001&phone=13800000000&key=k"), Util.signWithKey(params, "k"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Util.getMd5("123456"));
	}

	@Test
	public void responseBodyDropsTheByteOrderMark() {
		assertEquals("{\"rcode\":0}", TextResponseHandler.getString("\uFEFF{\"rcode\":0}".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void aSkinButtonColourOfTheWrongLengthFallsBackToTheDefault() {
		// "#FFF" is a valid three-digit colour, but its length is rejected, so both getters report
		// the default.
		AppUtil.saveButtonBg("#FFF");
		assertEquals(Color.parseColor("#5B8BFF"), JZYXSDK.getInstance().getButtonBgColor());
		assertEquals("#5B8BFF", JZYXSDK.getInstance().getButtonBgHex());
	}
}
