/*
 * Gathers static helpers for the SDK. It reads the jzyx_config.json asset into an AppConfigBean
 * and decrypts that bean's appInfo text with a key derived from the app's signing certificate. It
 * resolves privacy and protocol URLs by falling back from the JZYXSDK singleton to the config
 * asset, then a string resource, then a built-in default. The button color lives in the JZYXSDK
 * singleton: saveButtonBg writes it, and getButtonDrawable and tintUserCenterIcons read it and
 * treat 0 as unset. Other helpers write bitmaps into the cache directory, hash the signing
 * certificate and check system properties for emulator signs.
 */
package com.zensatra.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zensatra.sdk.ClassCaster;
import com.zensatra.sdk.JsonParser;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.model.AppConfigBean;
import com.zensatra.sdk.model.AppInfoBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AppUtil {

    /**
     * 将bitmap转换为InputStream
	 *
	 * @param bm Bitmap图片
	 * @return InputStream输入流
	 */
	public static InputStream bitmap2InputStream(Bitmap bm) {
		// The whole bitmap is compressed as PNG into memory, and the returned stream reads that
		// byte array; PNG is lossless, so the quality argument has no effect.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	public static GradientDrawable createRectangleDrawable(int color, int strokeColor, int strokeWidth, float[] radiuses) {
		try {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setColor(color);
			drawable.setStroke(strokeWidth, strokeColor);
			if (radiuses != null && radiuses.length == 4) {
				// GradientDrawable takes eight values, an x and a y radius per corner in the order
				// top-left, top-right, bottom-right, bottom-left, so each given radius is doubled
				// to give circular corners.
				drawable.setCornerRadii(new float[]{radiuses[0], radiuses[0], radiuses[1], radiuses[1], radiuses[2], radiuses[2], radiuses[3], radiuses[3]});
			} else {
				// Without exactly four radii, every corner uses the dp_22 dimension resource, read
				// through the application context from SdkUi.
				drawable.setCornerRadius(SdkUi.applicationContext(null).getResources().getDimension(Util.getResourceId("dp_22", "dimen")));
			}
			return drawable;
		} catch (Exception e) {
			// Any failure, such as a missing resource, yields a bare drawable with no color,
			// stroke or radius set.
			return new GradientDrawable();
		}

	}

	public static AppConfigBean getAppConfig(Context act) {
		// The asset is opened and parsed again on every call, including calls from
		// getAppPackageChannelId, getPrivacyUrl and getProtocolUrl; lines are joined without
		// separators.
		try (InputStream file = act.getAssets().open("jzyx_config.json");
			 InputStreamReader inputStreamReader = new InputStreamReader(file, StandardCharsets.UTF_8);
			 BufferedReader reader = new BufferedReader(inputStreamReader)) {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String jsonStr = sb.toString();
			JsonParser parser = new JsonParser();
			return ClassCaster.classOf(AppConfigBean.class).cast(parser.fromJson(jsonStr, (Type) AppConfigBean.class));
		} catch (IOException e) {
			Util.logD("Error reading app config " + e.getMessage());
		} catch (Exception e) {
			Util.logD("Error parsing app config JSON " + e.getMessage());
		}
		// A missing asset, unreadable text or a failed parse all end here with null after a debug
		// log.
		return null;
	}

	/**
	 * 获取数据字典对象
	 */
	public static AppInfoBean getAppInfo(AppConfigBean appConfig, Context act) {
		if (null == appConfig) {
			return null;
		}
		if (Util.isBlank(appConfig.getAppInfo())) {
			return null;
		}
		if (null == act) {
			return null;
		}
		// The key comes from the signing certificate: its colon-separated SHA-1 hex is lower-cased
		// and hashed by Util.getMd5, so the decryption result depends on which certificate signed
		// the running app.
		String sHA1 = sHA1(act);
		if (Util.isBlank(sHA1)) {
			return null;
		}
		String signatureMd5 = Util.getMd5(sHA1.toLowerCase());
		String appInfoStr = appConfig.getAppInfo();
		// Text that is not Base64 is rejected before decryption, with an error log asking to check
		// the config file.
		if (!AesUtil.isBase64Encode(appInfoStr)) {
			Util.logE("请检查config配置文件");
			return null;
		}
		// 数据解码
		String decrypt = AesUtil.decrypt(appInfoStr, signatureMd5);
		// A blank decryption result, like every earlier failed check, returns null rather than
		// throwing.
		if (Util.isBlank(decrypt)) {
			return null;
		}
		JsonParser jsonParser = new JsonParser();
		try {
			return ClassCaster.classOf(AppInfoBean.class).cast(jsonParser.fromJson(decrypt, (Type) AppInfoBean.class));
		} catch (Exception e) {
			Util.logE("请检查config配置文件，配置文件解析失败");
		}
		return null;
	}

	/**
	 * 0 stands for no channel: it is returned for a null context, for a missing or unparsable
	 * config, and for a channel id that is null or 0.
	 */
	public static Long getAppPackageChannelId(Context act) {
		if (null == act) {
			return 0L;
		}
		AppConfigBean appConfig = AppUtil.getAppConfig(act);
		if (null != appConfig) {
			if (appConfig.getAppPackageChannelId() != null && appConfig.getAppPackageChannelId() != 0) {
				return appConfig.getAppPackageChannelId();
			}
		}
		return 0L;
	}

	public static String getBannerBgPath(Context context) {
		File filesDir = context.getCacheDir();
		// Only a file that already exists is reported; otherwise the result is an empty string.
		// The cache directory is created as a side effect if it is absent.
		if (!filesDir.exists()) {
			filesDir.mkdirs();
		}
		File bannerFile = new File(filesDir, "jzyx_banner_bg.png");
		if (bannerFile.exists()) {
			return bannerFile.getPath();
		}
		return "";
	}

	public static GradientDrawable getButtonDrawable() {
		// A stored color of 0 counts as unset, so the default is written into the singleton on
		// first use and later calls read it from there.
		if (JZYXSDK.getInstance().getButtonBgColor() == 0) {
			JZYXSDK.getInstance().setButtonBgColor(Color.parseColor("#5B8BFF"));
		}
		// Null radii select the dp_22 corner radius, and a stroke width of 0 draws no border.
		return AppUtil.createRectangleDrawable(JZYXSDK.getInstance().getButtonBgColor(), 0, 0, null);
	}

	public static String getPrivacyUrl(Context act) {

		// The lookup order is the SDK singleton (only with a non-null context), then the config
		// asset's privacyUrl, then the jzyx_privacy_url string resource, then the built-in
		// default; the first non-blank value wins.
		String privacyUrl = null;

		if (act != null && JZYXSDK.getInstance() != null) {
			privacyUrl = JZYXSDK.getInstance().getPrivacyUrl();
		}

		if (Util.isNotBlank(privacyUrl)) {
			return privacyUrl;
		}

		// Without a context, the asset and resource steps are skipped and the default is returned.
		if (act == null) return "https://docs.example/footer/1/privacy.html";

		// 尝试配置文件
		AppConfigBean appConfig = getAppConfig(act);
		if (appConfig != null) {
			if (Util.isNotBlank(appConfig.getPrivacyUrl())) {
				return appConfig.getPrivacyUrl();
			}
		}

		// 尝试本地资源
		privacyUrl = Util.getText("jzyx_privacy_url");
		if (Util.isNotBlank(privacyUrl)) {
			return privacyUrl;
		}

		return "https://docs.example/footer/1/privacy.html";
	}

	private static String getProp(String property) {
		try {
			// SystemProperties is not in the public SDK, so its static get(String) is reached by
			// reflection; invoke ignores the receiver for a static method, and any failure gives
			// null.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			return (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, property);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getProtocolUrl(Context act) {

		// Uses the same fallback chain as getPrivacyUrl, with the protocolUrl field and the
		// jzyx_protocol_url resource.
		String protocolUrl = null;

		if (act != null && JZYXSDK.getInstance() != null) {
			protocolUrl = JZYXSDK.getInstance().getProtocolUrl();
		}

		if (Util.isNotBlank(protocolUrl)) {
			return protocolUrl;
		}

		if (act == null) return "https://docs.example/footer/1/protocol.html";

		// 尝试配置文件
		AppConfigBean appConfig = getAppConfig(act);
		if (appConfig != null) {
			if (Util.isNotBlank(appConfig.getProtocolUrl())) {
				return appConfig.getProtocolUrl();
			}
		}

		// 尝试本地资源
		protocolUrl = Util.getText("jzyx_protocol_url");
		if (Util.isNotBlank(protocolUrl)) {
			return protocolUrl;
		}

		return "https://docs.example/footer/1/protocol.html";
	}

	/**
	 * 判断assets文件夹下是否存在某文件
	 *
	 * @param file    文件名称
	 */
	public static boolean isAssetFileExists(Context context, String file) {
		AssetManager assets = context.getAssets();
		boolean result = false;
		try {
			// Only the top level of assets is listed, so a name inside a subfolder is not found.
			// The name is trimmed before comparison, and an IOException leaves the result false.
			String[] assetsPath = assets.list("");
			for (int i = 0; i < assetsPath.length; i++) {
				if (assetsPath[i].equals(file.trim())) {
					result = true;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isEmulator() {
		// Either test alone is enough; the QEMU property is checked first and, when it matches,
		// skips the ABI lookup.
		return mayOnEmulatorViaQEMU() || isEmulatorFromAbi();
	}

	private static boolean isEmulatorFromAbi() {
		String abi = getProp("ro.product.cpu.abi");
		if (abi == null) return false;
		// Any ABI name containing x86, such as x86 or x86_64, counts as an emulator sign.
		return !TextUtils.isEmpty(abi) && abi.contains("x86");
	}

	private static boolean mayOnEmulatorViaQEMU() {
		String kernelQemu = getProp("ro.kernel.qemu");
		return kernelQemu != null && "1".equals(kernelQemu);
	}

	public static String sHA1(Context context) {
		try {
			// Hashes the first entry of the signatures array; a missing package or a missing SHA-1
			// algorithm returns null, which getAppInfo treats as a reason to stop.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			byte[] cert = info.signatures[0].toByteArray();
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(cert);
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < publicKey.length; i++) {
				// The mask turns the signed byte into 0 to 255. For example, byte -1 gives ff,
				// upper-cased to FF, and byte 10 gives A, which the next line pads to 0A.
				String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
				if (appendString.length() == 1) hexString.append("0");
				hexString.append(appendString);
				hexString.append(":");
			}
			String result = hexString.toString();
			// Each byte was followed by a colon, so the last character is dropped: the bytes 0x0A
			// and 0xFF become 0A:FF.
			return result.substring(0, result.length() - 1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	public static String saveBitmapInCache(Context context, Bitmap bitmap, String name) {
		try {
			File filesDir = context.getCacheDir();
			if (!filesDir.exists()) {
				filesDir.mkdirs();
			}
			File file = new File(filesDir, name);
			// An existing file is deleted and then recreated by the FileOutputStream; if a new
			// file cannot be made by createNewFile, the method returns null.
			if (!file.exists()) {
				if (!file.createNewFile()) {
					return null;
				}
			} else {
				file.delete();
			}
			try (InputStream inputStream = bitmap2InputStream(bitmap);
				 FileOutputStream fos = new FileOutputStream(file)) {
				byte[] b = new byte[1024];
				int nRead;
				// Copies the in-memory PNG in 1024-byte chunks until read returns -1.
				while ((nRead = inputStream.read(b)) != -1) {
					fos.write(b, 0, nRead);
				}
				fos.flush();
			}
			// Success returns the absolute path and an IOException returns an empty string, so
			// callers see three outcomes: a path, null or an empty string.
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The default is used when the text lacks "#" or is not 7 characters. Anything else goes to
	 * Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
	 */
	public static void saveButtonBg(String hex) {
		if (!hex.startsWith("#") || hex.length() != 7) {
			hex = "#5B8BFF";
		}
		// The parsed int and the hex text are both stored so they stay in step. For example,
		// "#12345" has 6 characters and is replaced by the default before parsing.
		JZYXSDK.getInstance().setButtonBgColor(Color.parseColor(hex));
		JZYXSDK.getInstance().setButtonBgHex(hex);
	}

	public static void tintUserCenterIcons(View root) {
		int bgColor = JZYXSDK.getInstance().getButtonBgColor();
		// As in getButtonDrawable, 0 means unset, but here the default is only used locally and is
		// not written back.
		int tintColor = bgColor == 0 ? Color.parseColor("#5B8BFF") : bgColor;
		ColorStateList tint = ColorStateList.valueOf(tintColor);
		String[] iconIds = new String[]{
				"jzyx_user_center_phone_icon",
				"jzyx_user_center_woobest_icon",
				"jzyx_user_center_idcode_icon",
				"jzyx_user_center_pwd_icon"
		};
		for (String iconId : iconIds) {
			// Ids are looked up by resource name; an id absent from root, or a view that is not an
			// ImageView, is skipped.
			View v = root.findViewById(Util.getResourceId(iconId, "id"));
			if (v instanceof ImageView) {
				((ImageView) v).setImageTintList(tint);
			}
		}
	}

	/**
	 * Returns the MD5 of the first signing certificate as lowercase two-digit hex with no
	 * separators, a different form from sHA1's colon-separated uppercase SHA-1; every failure path
	 * gives an empty string.
	 */
	public static String getApkSignatureMd5(Context context) {
		if (context == null) {
			return "";
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			byte[] certBytes;
			// From API 28 the signer comes from SigningInfo's APK content signers; older releases
			// fall back to the signatures field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// Android 9+ 推荐：期望唯一 / 单签名，读取 APK 内容签名。
				PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_SIGNING_CERTIFICATES
				);
				SigningInfo signingInfo = packageInfo.signingInfo;
				if (signingInfo == null || signingInfo.getApkContentsSigners() == null
					|| signingInfo.getApkContentsSigners().length == 0) {
					return "";
				}
				certBytes = signingInfo.getApkContentsSigners()[0].toByteArray();
			} else {
				// Android 8 及以下：使用 SIGNATURES 字段（deprecated），保持兼容。
				@SuppressWarnings("deprecation")
				PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_SIGNATURES
				);
				if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
					return "";
				}
				certBytes = packageInfo.signatures[0].toByteArray();
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(certBytes);
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking keeps the byte unsigned so %02x always prints two digits: byte -1
				// becomes ff and byte 5 becomes 05.
				hex.append(String.format(Locale.US, "%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			Util.logE("获取 APK 签名 MD5 失败: " + e.getMessage());
			return "";
		}
	}
}
