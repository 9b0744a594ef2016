/*
 * Tests the id, MD5 and clipboard calls, and saving a screenshot to the gallery from the game
 * activity. Saving goes through MediaStore, which decodes the image file through ImageDecoder. The
 * FileImageDecoder shadow registered in @Config lets that decoding work for file sources and
 * passes every other source to the real method.
 */
package com.zensatra.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import com.zensatra.JNICall;
import com.zensatra.sdk.utils.SpUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Job 1 from the game activity: clipboard, MD5, device and app ids, screenshot to the gallery. */
@Config(shadows = GameStartTest.FileImageDecoder.class)
public class GameStartTest extends GameHarness {

	/** Robolectric's legacy graphics gets no decoder from a file, which MediaStore's insertImage(path) uses. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@ForType(ImageDecoder.class)
		interface Original {
			@Static
			@Direct
			Bitmap decodeBitmap(ImageDecoder.Source source);
		}

		@Implementation
		protected static Bitmap decodeBitmap(ImageDecoder.Source source) throws IOException {
			// File sources are told apart by a class name ending in $FileSource, and their file is
			// read from the private mFile field.
			if (!source.getClass().getName().endsWith("$FileSource")) {
				return reflector(Original.class).decodeBitmap(source);
			}
			File file = ReflectionHelpers.getField(source, "mFile");
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// BitmapFactory returns null for bytes it cannot decode; throwing IOException turns
			// that into a failure the caller sees instead of a null bitmap.
			if (bitmap == null) throw new IOException("cannot decode " + file);
			return bitmap;
		}
	}

	@Test
	public void idsClipboardAndMd5() {
		SpUtil.saveString("jzoaid", "oaid-t8");
		String uniqueId = JNICall.getUniqueId();
		String newUniqueId = JNICall.getNewUniqueId();
		// Printing only shows the values in the test output; the checks follow.
		System.out.println("getUniqueId=" + uniqueId + " getNewUniqueId=" + newUniqueId + " getDeviceUID=" + JNICall.getDeviceUID()
				+ " getADID=" + JNICall.getADID() + " getAppID=" + JNICall.getAppID() + " getSystemModel=" + JNICall.getSystemModel());

		// Each id must be 32 lowercase hex characters and must be the same on a second call.
		assertTrue(uniqueId, uniqueId.matches("[0-9a-f]{32}"));
		assertEquals(uniqueId, JNICall.getUniqueId());
		assertTrue(newUniqueId, newUniqueId.matches("[0-9a-f]{32}"));
		assertEquals(newUniqueId, JNICall.getNewUniqueId());
		String deviceUid = JNICall.getDeviceUID();
		assertTrue(deviceUid, deviceUid.matches("[0-9a-f]{32}"));
		assertEquals(deviceUid, JNICall.getDeviceUID());
		assertEquals("oaid-t8", JNICall.getADID());
		assertEquals("0", JNICall.getAppID());
		assertEquals(Build.MODEL, JNICall.getSystemModel());

		// This is the lowercase hex MD5 of abc. An empty input gives an empty string rather than
		// the digest of nothing.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", JNICall.StringToMd5("abc"));
		assertEquals("", JNICall.StringToMd5(""));

		assertTrue(JNICall.toClipboard("邀请码 T8"));
		// toClipboard returns at once; the clip is read only after pending main-thread work runs.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 T8", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void screenshotGoesToGallery() throws Exception {
		File shot = new File(game.getCacheDir(), "shot.png");
		// There is no file at the path yet, so saving must fail.
		assertFalse(JNICall.saveScreenShot2Local(shot.getPath()));

		// Desktop ImageIO writes a real 8x8 PNG, so BitmapFactory in the shadow has image bytes to
		// decode.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", shot);
		assertTrue(JNICall.saveScreenShot2Local(shot.getPath()));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(game.getContentResolver()).getInsertStatements().get(0).getUri());
		// The last broadcast must be a media-scanner request for the saved file's URI.
		Intent scan = shadowOf(game).getBroadcastIntents().get(shadowOf(game).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(shot), scan.getData());
	}
}
