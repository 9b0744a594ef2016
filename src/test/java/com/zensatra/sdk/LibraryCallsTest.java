/*
 * Tests the SDK's library helpers on the demo game that DemoHarness starts: script call parsing
 * and tid storage, chunked RSA encryption, the version lookup by size, QQ error delivery, the
 * evaluation dialog, the debug logger, the concat helpers and the spinner adapters. The listener
 * and callback built here record each call into said, so the assertions compare the order and text
 * of what the SDK reported.
 */
package com.zensatra.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.cmic.gen.sdk.log.SdkLogger;
import com.example.myapplication.DemoHarness;
import com.google.zxing.FormatException;
import com.qiyukf.unicorn.widget.evaluation.InputEvaluationDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zensatra.sdk.spinner.MaterialSpinnerAdapter;
import com.zensatra.sdk.spinner.MaterialSpinnerBaseAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

/** The library calls the SDK offers beside its screens (README, "Library calls"), with the started demo game behind them. */
public class LibraryCallsTest extends DemoHarness {
	/**
	 * Records listener and callback calls in order; JUnit builds a new instance for each test, so
	 * each test starts with an empty list.
	 */
	private final List<String> said = new ArrayList<>();

	@Test
	public void readmeExample() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String publicKeyBase64 = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		IUiListener qqListener = qqListener();
		InputEvaluationDialog.Callback callback = evaluationCallback();
		Context activity = game;

		// the README's lines
		ScriptCall call = new ScriptCall("update('tid', 'T1', 'K1')");
		call.params = ScriptCall.parseArguments(call.getName());  // {"tid", "T1", "K1"}
		ScriptCall.applyTid(call);                                // kept in the "jzyx_tid" preferences
		byte[] secret = RsaEncryptor.encrypt("13800000000", publicKeyBase64);  // RSA/PKCS#1, one block per chunk
		int version = QrVersion.getForDimensions(24, 24).getVersionNumber(); // 8; a size not in the table throws
		UiErrorNotifier.notifyError(-6, "QQ not installed", null, qqListener);
		new InputEvaluationDialog(activity).setListener(callback).setTextAndHint("", "说点什么").show();
		SdkLogger.setDebugEnabled(true);
		SdkLogger.logDebug("Auth", "token ok");                  // logcat, tag "CMCC-SDK:Auth"

		assertArrayEquals(new String[] {"tid", "T1", "K1"}, call.getParams());
		SharedPreferences tid = tidPreferences();
		assertEquals("T1", tid.getString("tid", null));
		assertEquals("K1", tid.getString("key", null));
		// Decrypting with the private key, block by block, must give back the original text.
		assertEquals("13800000000", new String(decrypt(keys, secret), "UTF-8"));
		assertEquals(8, version);
		// With a null detail, the listener's text has no trailing part.
		assertEquals("error -6 QQ not installed", said.get(0));
		assertTrue(latestDialog() instanceof InputEvaluationDialog && latestDialog().isShowing());
		assertEquals("token ok", ShadowLog.getLogsForTag("CMCC-SDK:Auth").get(0).msg);
	}

	@Test
	public void scriptCallsSkipEmptyNamesAndTidsNeedThreeFilledArguments() throws Exception {
		// An empty name, or no object at all, yields no calls.
		assertTrue(ScriptCall.parseCalls(new JSONObject("{\"name\":\"\"}")).isEmpty());
		assertTrue(ScriptCall.parseCalls(null).isEmpty());
		// no name has a type but None, so every entry is left out
		assertTrue(ScriptCall.parseCalls(new JSONObject("{\"name\":\"update('tid','T1','K1');none()\"}")).isEmpty());
		// Without parentheses there is nothing to parse and null comes back; empty parentheses
		// give one empty argument.
		assertNull(ScriptCall.parseArguments("update"));
		assertArrayEquals(new String[] {""}, ScriptCall.parseArguments("update()"));

		// Neither a blank key nor a first argument other than tid may change the stored tid.
		String before = tidPreferences().getString("tid", null);
		ScriptCall blankKey = new ScriptCall("update('tid', 'T2', '')");
		blankKey.params = ScriptCall.parseArguments(blankKey.getName());
		ScriptCall.applyTid(blankKey);
		ScriptCall other = new ScriptCall("update('uid', 'T3', 'K3')");
		other.params = ScriptCall.parseArguments(other.getName());
		ScriptCall.applyTid(other);
		assertEquals(before, tidPreferences().getString("tid", null));
	}

	@Test
	public void rsaEncryptsLongTextChunkByChunkAndABlankKeyGivesNull() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// Base64.DEFAULT wraps lines, so this also checks that encrypt accepts a key with line
		// breaks.
		String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
		// 700 one-byte characters exceed one RSA block. With a 2048-bit key, for example, PKCS#1
		// padding leaves at most 245 bytes per 256-byte block, so encrypt must produce three
		// blocks and decrypt must walk all three.
		char[] chars = new char[700];
		Arrays.fill(chars, 'x');
		String text = new String(chars);
		byte[] secret = RsaEncryptor.encrypt(text, publicKey);
		assertEquals(text, new String(decrypt(keys, secret), "UTF-8"));
		// A blank key gives null instead of throwing.
		assertNull(RsaEncryptor.encrypt(text, " "));
	}

	@Test
	public void qrVersionsMatchExactSizesOnly() throws Exception {
		// Lookup needs exact dimensions in the given order: 8 by 18 is version 25 but 18 by 8
		// fails, as do square sizes that are not in the table.
		assertEquals(25, QrVersion.getForDimensions(8, 18).getVersionNumber());
		assertEquals(2178, QrVersion.getForDimensions(144, 144).getTotalCodewords());
		for (int[] size : new int[][] {{18, 8}, {30, 30}, {25, 25}}) {
			try {
				QrVersion.getForDimensions(size[0], size[1]);
				fail("no version is " + size[0] + "x" + size[1]);
			} catch (FormatException expected) {
			}
		}
	}

	@Test
	public void qqErrorsReachTheListenerWithTheirDetail() {
		// With a detail, the listener text ends with it after a space.
		UiErrorNotifier.notifyError(100044, "bad sign", "detail", qqListener());
		assertEquals("error 100044 bad sign detail", said.get(0));
	}

	@Test
	public void evaluationSubmitsTrimmedTextAndAsksBeforeDroppingEdits() {
		InputEvaluationDialog dialog = new InputEvaluationDialog(game).setListener(evaluationCallback()).setTextAndHint("原来", "");
		dialog.show();
		EditText edit = (EditText) dialog.findViewById(com.qiyukf.unicorn.R.id.ysf_dialog_input_edit);
		android.view.View submit = dialog.findViewById(com.qiyukf.unicorn.R.id.ysf_dialog_input_submit);
		// Whitespace-only input disables submit, so the text is checked after trimming.
		edit.setText("   ");
		assertFalse(submit.isEnabled());

		edit.setText("改过");
		// Closing with edited text asks for confirmation; the negative button keeps the dialog
		// open and calls neither callback.
		tap(dialog.findViewById(com.qiyukf.unicorn.R.id.ysf_dialog_input_close));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定放弃编辑吗？", org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
		tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(dialog.isShowing());
		assertTrue(said.isEmpty());

		// Submit receives the trimmed text, then the dialog closes.
		edit.setText("  很好 ");
		assertTrue(submit.isEnabled());
		tap(submit);
		assertEquals(Arrays.asList("submit 很好"), said);
		assertFalse(dialog.isShowing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loggerIsSilentUntilDebugAndSpinnersHideTheSelection() throws Exception {
		// The debug flag is static and readmeExample leaves it on, so it is set explicitly here
		// and turned off again at the end.
		SdkLogger.setDebugEnabled(false);
		SdkLogger.logError("Auth", "lost");
		assertTrue(ShadowLog.getLogsForTag("CMCC-SDK:Auth").isEmpty());
		SdkLogger.setDebugEnabled(true);
		// With debug on, a null message is still logged at ERROR level, as the text null.
		SdkLogger.logError("Auth", null);
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("CMCC-SDK:Auth").get(0).type);
		assertEquals("null", ShadowLog.getLogsForTag("CMCC-SDK:Auth").get(0).msg);
		SdkLogger.setDebugEnabled(false);
		// Strings.concat turns a null first part into the text null, while StringConcat.concat
		// throws on it.
		assertEquals("nullA", Strings.concat(null, "A"));
		try {
			StringConcat.concat(null, "A");
			fail("a null first part throws");
		} catch (NullPointerException expected) {
		}

		List<String> items = Arrays.asList("A", "B", "C");
		MaterialSpinnerBaseAdapter<?> own = new MaterialSpinnerAdapter<>(game, items);
		// The wrapper class is built by reflection around a plain ArrayAdapter, so both adapter
		// kinds go through the same checks.
		MaterialSpinnerBaseAdapter<?> wrapped = ReflectionHelpers.callConstructor(
				(Class<MaterialSpinnerBaseAdapter<?>>) Class.forName("com.zensatra.sdk.spinner.MaterialSpinnerAdapterWrapper"),
				ClassParameter.from(Context.class, game), ClassParameter.from(ListAdapter.class, new ArrayAdapter<>(game, 0, items)));
		for (MaterialSpinnerBaseAdapter<?> adapter : Arrays.asList(own, wrapped)) {
			// Selecting index 1 hides B: the count drops from 3 to 2 and index 1 is C. With the
			// hint enabled, index 1 is B again, while getItems still returns all three.
			adapter.notifyItemSelected(1);
			assertEquals(2, adapter.getCount());
			assertEquals("C", adapter.getItem(1));
			adapter.setHintEnabled(true);
			assertEquals("B", adapter.getItem(1));
			assertEquals(items, adapter.getItems());
		}
	}

	/** The SDK keeps the application context it first saw, which is this JVM's first test's. */
	private static SharedPreferences tidPreferences() {
		return AppContextHolder.getInstance().getContext().getSharedPreferences("jzyx_tid", Context.MODE_PRIVATE);
	}

	private IUiListener qqListener() {
		return new IUiListener() {
			@Override
			public void onComplete(Object response) {
				said.add("complete");
			}

			@Override
			public void onError(UiError error) {
				// The detail is appended only when present, which both error checks rely on.
				said.add("error " + error.errorCode + " " + error.errorMessage + (error.errorDetail == null ? "" : " " + error.errorDetail));
			}

			@Override
			public void onCancel() {
				said.add("cancel");
			}
		};
	}

	private InputEvaluationDialog.Callback evaluationCallback() {
		return new InputEvaluationDialog.Callback() {
			@Override
			public void onDiscard() {
				said.add("discard");
			}

			@Override
			public void onSubmit(String text) {
				said.add("submit " + text);
			}
		};
	}

	/**
	 * Undoes the chunked encryption. The block size is the modulus length in bytes, and each full
	 * or final short slice of the ciphertext is decrypted on its own and appended.
	 */
	private static byte[] decrypt(KeyPair keys, byte[] secret) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		int block = ((RSAPublicKey) keys.getPublic()).getModulus().bitLength() / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < secret.length; offset += block) {
			out.write(cipher.doFinal(secret, offset, Math.min(block, secret.length - offset)));
		}
		return out.toByteArray();
	}
}
