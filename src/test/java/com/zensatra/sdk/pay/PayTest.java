/*
 * Takes the demo's pay buttons, after a password login on the harness's server, through PayDialog
 * and each pay channel to the text the demo shows from the pay callback. Each channel's answer is
 * produced inside the test. For WeChat it is an intent built for WXPayEntryActivity; for UnionPay
 * its screen is run and its result handed back to the game. The QR and H5 sessions are driven by
 * moving the main looper's clock. An @After destroys the game activity so that an open payment
 * cannot answer into the next test.
 */
package com.zensatra.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myapplication.DemoHarness;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quicksdk.Extend;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayActivity;
import com.unionpay.UPPayAssistEx;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.dialog.PayDialog;
import com.zensatra.sdk.dialog.QRCodePayDialog;
import com.zensatra.sdk.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The demo's pay buttons after a login, through the pay dialog and each channel, to the framework's pay notifier. */
public class PayTest extends DemoHarness {

	private void login() {
		server.addAccount("payer01", "secret01", null);
		passwordLogin("payer01", "secret01");
		// The empty loop consumes every intent queued by the login, so later
		// getNextStartedActivity calls see only what the payment starts.
		while (shadowOf(game).getNextStartedActivity() != null || shadowOf(game).getNextStartedActivityForResult() != null) {
		}
	}

	/**
	 * Time of the last click() tap; it is static and so shared across tests, and plain tap() calls
	 * do not update it.
	 */
	private static long lastClick;

	/** The SDK's click filters drop a tap within 100 ms of any other and within 200 ms of the same button's last. */
	private static void click(View v) {
		// Waiting more than 200 ms after the last click() covers both the 100 ms filter and the
		// same-button 200 ms filter.
		waitFor(() -> System.currentTimeMillis() - lastClick > 200);
		tap(v);
		lastClick = System.currentTimeMillis();
	}

	private PayDialog payDialog(String button) {
		login();
		tap(button);
		waitFor(() -> latestDialog() instanceof PayDialog && latestDialog().isShowing());
		return (PayDialog) latestDialog();
	}

	private static void choose(PayDialog dialog, String row) {
		// The row is picked with a plain tap, and submit goes through click() so that two submits
		// in a row are spaced.
		tap(view(dialog, "jzyx_pay_" + row));
		click(view(dialog, "jzyx_pay_submit"));
	}

	private static String text(Dialog dialog, String id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	private static boolean shown(Dialog dialog, String id) {
		return view(dialog, id).getVisibility() == View.VISIBLE;
	}

	private void install(String pkg) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Only the WeChat package gets a signature and meta-data; any other package, such as
		// com.unionpay, is installed with just its name.
		if ("com.tencent.mm".equals(pkg)) {
			// WeChat as a phone has it: signed with the certificate the Open SDK checks for.
			Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
			certificate.setAccessible(true);
			info.signatures = new Signature[] {new Signature((String) certificate.get(null))};
			// and naming its pay screen, where the Open SDK sends a PayReq
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			info.applicationInfo.metaData = new Bundle();
			info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
		}
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	/** Ends a payment a failed test left open, so that it cannot answer into the next test's game screen. */
	@After
	public void closeGame() {
		// Runs after each test, finished or failed, to end the game activity.
		controller.pause().stop().destroy();
	}

	private static void later(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Moves the clock on in small steps, as HTTP answers come in, until the condition holds. */
	private static void clockUntil(BooleanSupplier condition) {
		waitFor(() -> {
			// Each check first moves the main looper on 250 ms, so delayed answers and polls get a
			// chance to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return condition.getAsBoolean();
		});
	}

	@Test
	public void dialogShowsOrderAndChannelsAndCloseCancels() {
		// With these flags the dialog shows the Alipay and WeChat rows and hides UnionPay; the QR
		// row is hidden as well.
		server.setPayChannels(true, true, false);
		PayDialog dialog = payDialog("btn_pay_1yuan");
		assertEquals("¥ 1", text(dialog, "jzyx_pay_amount_id"));
		assertEquals("1元测试商品", text(dialog, "jzyx_pay_title"));
		assertTrue(shown(dialog, "jzyx_pay_alipay") && shown(dialog, "jzyx_pay_weixin"));
		assertFalse(shown(dialog, "jzyx_pay_union") || shown(dialog, "jzyx_pay_qrcode"));
		click(view(dialog, "jzyx_window_close"));
		// Closing reports a cancel that carries the game's order id, which starts with cp.
		waitFor(() -> userInfo().startsWith("支付取消 cpOrderID=cp"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void refusesBlankAmountAndAmountBelowOne() {
		login();
		tap("btn_pay_1fen");
		waitFor(() -> userInfo().startsWith("支付失败"));
		final String[] answer = new String[1];
		Map<String, String> params = new HashMap<>();
		params.put("title", "金币");
		params.put("amount", " ");
		params.put("cp_order", "cp1");
		// The lambda writes result and message, joined by a space, into a one-slot array because a
		// local variable it captures must be effectively final.
		JZYXSDK.getInstance().recharge(params, (result, message) -> answer[0] = result + " " + message);
		waitFor(() -> answer[0] != null);
		assertEquals(Constants.JZYX_PAYRESULT_FAIL + " 支付参数错误，请检查商品、金额和订单号", answer[0]);
		// A refused amount stops before any paytips request and before a pay dialog is shown.
		assertFalse(server.requestLog().stream().anyMatch(r -> r.endsWith("/paytips")));
		assertFalse(latestDialog() instanceof PayDialog);
	}

	@Test
	public void alipayAnswerIsMappedToTheNotifier() {
		((EditText) view(game, "enterGoodsId")).setText("gold_60");
		PayDialog dialog = payDialog("btn_payForYou");
		choose(dialog, "alipay");
		waitFor(() -> userInfo().startsWith("支付"));
		// The server's order records the channel and the product id typed into the demo's goods
		// field.
		Map<String, String> order = server.order(server.lastOrderNo());
		assertEquals("alipay", order.get("channel"));
		assertEquals("gold_60", order.get("product_id"));
		// Robolectric's clock starts inside the Alipay SDK's 3 s guard against repeated calls, so the real PayTask
		// answers "重复请求" (none of 9000, 6001, 8000), which the code maps to a failure.
		assertTrue(userInfo(), userInfo().matches("支付失败 cpOrderID=cp\\d+ 支付失败"));
	}

	@Test
	public void wechatAppPayAnswersThroughPayEntry() throws Exception {
		PayDialog dialog = payDialog("btn_pay_1yuan");
		choose(dialog, "weixin");
		// Without WeChat installed, choosing it only shows a toast and the dialog stays open.
		assertEquals("您没有安装微信客户端，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		install("com.tencent.mm");
		choose(dialog, "weixin");
		waitFor(() -> !dialog.isShowing());
		Intent toWechat = shadowOf(game).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
		PayReq request = new PayReq();
		// The pay request is read back from the extras the SDK put on the intent to WeChat.
		request.fromBundle(toWechat.getExtras());
		assertEquals("1900000001", request.partnerId);

		// A success answer echoing the request's prepayId and extData.
		PayResp answer = new PayResp();
		answer.errCode = 0;
		answer.prepayId = request.prepayId;
		answer.extData = request.extData;
		Bundle bundle = new Bundle();
		answer.toBundle(bundle);
		String content = "weixin://sendresp?appid=" + request.appId;
		// The extras mirror a delivery from the WeChat app: token, content, SDK version, sending
		// package, and a checksum over the same content, version and package.
		Intent delivery = new Intent().setClassName(game, game.getPackageName() + ".wxapi.WXPayEntryActivity").putExtras(bundle)
				.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG).putExtra(ConstantsAPI.CONTENT, content)
				.putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT).putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
				.putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
		// Setting up the entry activity hands it the intent; it passes the answer on and finishes.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, delivery).setup().get();
		waitFor(() -> userInfo().startsWith("支付成功 sdkOrderID=qk"));
		assertTrue(entry.isFinishing());
	}

	@Test
	public void wechatH5LoadsPayPageWithRefererAndEndsPending() throws Exception {
		server.setWeChatH5(true);
		install("com.tencent.mm");
		PayDialog dialog = payDialog("btn_pay_1yuan");
		choose(dialog, "weixin");
		waitFor(() -> !dialog.isShowing());
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		// The pay page is the last child added to the decor view.
		WebView page = (WebView) decor.getChildAt(decor.getChildCount() - 1);
		String orderNo = server.lastOrderNo();
		assertEquals(server.baseUrl() + "/h5pay?order_no=" + orderNo, shadowOf(page).getLastLoadedUrl());
		assertEquals(server.baseUrl(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
		// a redirect to an ordinary address is loaded once, by the SDK, with the same Referer
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + "/h5pay/next"));
		// Overriding the redirect reloads it with the same Referer header as the first load.
		assertEquals(server.baseUrl(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
		// The page answers nobody: the session waits 60 s, then reports pending, which PayAdapter passes on as success.
		later(30);
		assertTrue(userInfo().startsWith("登录成功"));
		assertFalse(server.isPaid(orderNo));
		later(31);
		waitFor(() -> userInfo().startsWith("支付成功"));
	}

	private UPPayActivity unionPayScreen(PayDialog dialog) {
		choose(dialog, "union");
		// Running the screen with the SDK's own request intent and returning its result code and
		// intent through receiveResult copies how the game would get the answer.
		waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(UPPayActivity.class.getName(), request.getComponent().getClassName());
		UPPayActivity screen = Robolectric.buildActivity(UPPayActivity.class, request).setup().get();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Labels are compared exactly, and only the button reading 付款 is tapped.
			if ("付款".equals(((TextView) buttons.getChildAt(i)).getText().toString())) tap(buttons.getChildAt(i));
		}
		assertTrue(screen.isFinishing());
		shadowOf(game).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	@Test
	public void unionPayScreenAnswersThroughActivityResult() throws Exception {
		install("com.unionpay");
		PayDialog dialog = payDialog("btn_pay_1yuan");
		// The stand-in answers unpaid: the game hears nothing and the dialog stays open for another try.
		assertEquals("fail", shadowOf(unionPayScreen(dialog)).getResultIntent().getStringExtra(UPPayActivity.EXTRA_PAY_RESULT));
		// A second later the game has still heard nothing, and the dialog is still open for a
		// second try.
		later(1);
		assertTrue(userInfo().startsWith("登录成功"));
		assertTrue(dialog.isShowing());
		// The paid flag is static, so the finally resets it for later tests even if the second try
		// fails.
		UPPayAssistEx.setPaid(true);
		try {
			unionPayScreen(dialog);
			waitFor(() -> userInfo().startsWith("支付成功 sdkOrderID=qk"));
		} finally {
			UPPayAssistEx.setPaid(false);
		}
	}

	@Test
	public void qrCodeOnEmulatorShowsUrlAndPollsUntilPaid() throws Exception {
		// The test treats the overridden ro.kernel.qemu property as the emulator case; with it set
		// the QR row is offered.
		ShadowSystemProperties.override("ro.kernel.qemu", "1");
		PayDialog dialog = payDialog("btn_pay_1yuan");
		assertTrue(shown(dialog, "jzyx_pay_qrcode"));
		choose(dialog, "qrcode");
		waitFor(() -> latestDialog() instanceof QRCodePayDialog);
		QRCodePayDialog qr = (QRCodePayDialog) latestDialog();
		String orderNo = server.lastOrderNo();
		// The QR bitmap's pixels are decoded with ZXing, and the content must be the server's
		// qrpay address with this order number.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view(qr, "jzyx_qrcode_id")).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals(server.baseUrl() + "/qrpay?order_no=" + orderNo, decoded);

		// The session asks the server every 2 s while the order is unpaid, and shows paid once the server says so.
		clockUntil(() -> server.requestLog().stream().filter(r -> r.endsWith("/orderStatus")).count() == 3);
		assertFalse(shown(qr, "jzyx_qrcode_overlay"));
		server.markPaid(orderNo);
		// Once the server marks the order paid, the next poll shows the overlay. The game is told
		// only later, and after 4 more seconds it reports success and the dialog closes.
		clockUntil(() -> shown(qr, "jzyx_qrcode_overlay"));
		assertTrue(userInfo().startsWith("登录成功"));
		later(4);
		waitFor(() -> userInfo().startsWith("支付成功"));
		assertFalse(qr.isShowing());
	}
}
