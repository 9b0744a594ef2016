/*
 * Static helpers for the SDK. They cover device identifiers kept through SpUtil, reading a channel
 * or app id out of the installed APK (signing-block payloads, a V2 channel block or META-INF entry
 * names), MD5 signing over key-sorted parameters, input checks and masking, resource lookup, and
 * caller-tagged logging. The loading dialog is shared static state. showLoading and hideLoading
 * both act on the main thread and coordinate through loadingVersion, so a later show or hide voids
 * a show still waiting for its activity. loadingRequest lets a caller hide only if no newer show
 * has reached the main thread. The identifier methods return a stored value first and compute and
 * store a new one only when none is stored.
 */
package com.zensatra.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zensatra.sdk.common.ToastUtil;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.StringConcat;
import com.zensatra.sdk.lib.vasdolly.reader.ChannelReader;
import com.zensatra.sdk.utils.toast.Toaster;
import com.meituan.android.walle.PayloadReader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    private static final String TAG = "jzyxsdk";
    /**
     * The one loading dialog currently on screen. It is written only inside main-thread runnables
     * and cleared by hideLoading or by this dialog's own dismiss listener.
     */
    private static JZDialogLoading dialogLoading;
    private static final Pattern CAPTCHA_PATTERN = Pattern.compile("[0-9]*");
    /**
     * Eleven characters starting with 1, then digits. It is matched against the whole input
     * through String.matches in isValidPhone.
     */
    private static final String PHONE_PATTERN = "[1][0,1,2,3,4,5,6,7,8,9][0-9]{9}";
    /**
     * An optional minus sign, digits, then an optional fraction with at least one digit. No
     * exponent or leading plus is allowed, so "1e3" and "+5" fail here even though BigDecimal
     * accepts them.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    private static final Pattern CHECK_URL = Pattern.compile("[a-zA-Z]+://[^\\s]*");
    /**
     * Countdown length and tick in milliseconds: 60000 / 1000 gives 60 ticks.
     */
    public static long millisInFuture = 60000;
    public static long countDownInterval = 1000;

    /**
     * Rejects blank input, the "unknown"/"undefined" placeholders (getAndroid returns "unknown"
     * when it has no id), trimmed lengths under 4, and strings made only of zeros. For example,
     * "0000" becomes "" after the replace and returns false, while "00a0" becomes "a" and returns
     * true.
     */
    public static boolean checkAndroidId(String str) {
        if (isBlank(str))
            return false;
        if ("unknown".equalsIgnoreCase(str) || "undefined".equalsIgnoreCase(str))
            return false;
        if (str.trim().length() < 4)
            return false;
        return !str.replace("0", "").isEmpty();
    }

    /**
     * Both the BigDecimal parse and the pattern must succeed. Null makes the constructor throw,
     * which is caught and gives false. "1e3" parses but fails the pattern, so false; "12.50"
     * passes both.
     */
    public static boolean checkStrIsNum(String str) {
        try {
            // 判断是否为 Double 类型或者 Integer 类型
            new BigDecimal(str).toString();
        } catch (Exception exception) {
            return false;
        }
        // 匹配可选负号 + 整数或整数 + '.' + 数字
        return NUMBER_PATTERN.matcher(str).matches();
    }

    /**
     * Returns the stored 32-character id when present. Otherwise it hashes the Android id (or a
     * random UUID when that id fails checkAndroidId) together with Build fields, then stores the
     * result. Because of the UUID fallback, the value stays stable only through storage. The
     * length 32 matches getMd5's hex output.
     */
    public static String composeUniqueId() {
        String savedId = SpUtil.getString("jzniqueid");
        if (isNotBlank(savedId) && savedId.length() == 32) {
            return savedId;
        }
        String oaid = getAndroid(SdkUi.applicationContext(null));
        if (!checkAndroidId(oaid)) {
            oaid = UUID.randomUUID().toString();
        }
        // Null Build fields become "" so the concatenation never contains the text "null".
        String board = Build.BOARD;
        if (board == null) {
            board = "";
        }
        String brand = Build.BRAND;
        if (brand == null) {
            brand = "";
        }
        String device = Build.DEVICE;
        if (device == null) {
            device = "";
        }
        String buildId = Build.ID;
        if (buildId == null) {
            buildId = "";
        }
        String manufacturer = Build.MANUFACTURER;
        String newUniqueId = getMd5(oaid + board + brand + device + buildId + (manufacturer != null ? manufacturer : ""));
        SpUtil.saveString("jzniqueid", newUniqueId);
        return newUniqueId;
    }

    /**
     * Scales red, green and blue by factor and keeps alpha. Only the lower bound is clamped, so
     * factor belongs in 0..1. Example: red 200 at 0.5 gives 100.
     */
    public static int darker(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.max((int) (Color.red(color) * factor), 0), Math.max((int) (Color.green(color) * factor), 0), Math.max((int) (Color.blue(color) * factor), 0));
    }

    /**
     * logTraces uses this to skip frames from Util itself, from interfaces and from abstract
     * classes, so the logged file:line points at the real caller.
     */
    public static boolean filterClass(Class<?> cls) {
        if (Util.class.equals(cls)) {
            return true;
        }
        if (cls.isInterface()) {
            return true;
        }
        return Modifier.isAbstract(cls.getModifiers());
    }

    public static String fuzzyEmailNum(String str) {
        return str.replaceAll("(\\w{2})(\\w+)(@\\w+)", "$1****$3");
    }

    /**
     * Masks digits 4–7 of a leading 11-digit run. Example: "13812345678" becomes "138****5678".
     */
    public static String fuzzyPhoneNum(String str) {
        return str.replaceAll("^([0-9]{3})([0-9]{4})([0-9]{4})", "$1****$3");
    }

    /**
     * Email and phone rules come first. Otherwise every run of at least five word characters keeps
     * two on each side. Example: "abcdefg" becomes "ab****fg". Shorter runs are left unchanged.
     */
    public static String fuzzyStr(String input) {
        if (isEmail(input)) {
            return fuzzyEmailNum(input);
        } else if (isValidPhone(input)) {
            return fuzzyPhoneNum(input);
        }
        return input.replaceAll("([\\w]{2})([\\w]+)([\\w]{2})", "$1****$3");
    }

    /**
     * Joins key=value pairs in key order with "&". Example: {b:2, a:1} gives "a=1&b=2". A null
     * value appears as "null" through String.valueOf. The map must be non-empty, because
     * sortMapByKey returns null for a null or empty map.
     */
    public static String generateSignString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        Map<String, String> sortMapByKey = sortMapByKey(params);
        for (String key : sortMapByKey.keySet()) {
            String value = String.valueOf(sortMapByKey.get(key));
            builder.append(key).append("=").append(value).append("&");
        }
        // Drops the trailing "&".
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Prefers the value from readPayload when it is numeric and longer than 4 characters; its
     * default "0" fails that length test. Next it reads a META-INF entry suffix, using "jztd_" for
     * channel pay type "6" and "jzad_" otherwise. Example: entry "META-INF/jzad_12345" gives
     * "12345". It returns "0" when the entry is missing or not numeric.
     */
    public static String getAdAppId(Context context, String channelPayType) {
        String readPayload = readPayload(context);
        if (readPayload.length() > 4 && checkStrIsNum(readPayload)) {
            return readPayload;
        }
        String metaInfoJZarg = "6".equals(channelPayType) ? getMetaInfoJZarg(context, "jztd_") : getMetaInfoJZarg(context, "jzad_");
        if (TextUtils.isEmpty(metaInfoJZarg)) {
            return "0";
        }
        if (metaInfoJZarg == null) {
            return "0";
        }
        return checkStrIsNum(metaInfoJZarg) ? metaInfoJZarg : "0";
    }

    /**
     * Path of the installed APK, or null. Callers build a File from it inside their own try
     * blocks, so a null path ends in their catch branch.
     */
    private static String getApkPaths(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.sourceDir;
        } catch (Throwable th) {
            logD("readPayload error: " + th.getMessage());
            return null;
        }
    }

    /**
     * Returns "" when package info, the JZYXSDK context or its package manager is missing.
     */
    public static String getAppName() {
        PackageInfo packInfo = getPackInfo();
        if (packInfo != null) {
            if (JZYXSDK.getInstance().context != null) {
                PackageManager packageManager = JZYXSDK.getInstance().context.getPackageManager();
                if (packageManager != null) {
                    return "" + packInfo.applicationInfo.loadLabel(packageManager);
                }
            }
        }
        return "";
    }

    /**
     * Reads the first column of the first row from a content provider, but only when that
     * provider's package is installed and the cursor has exactly one column. Any exception returns
     * "" at once, skipping the fallback below.
     */
    public static String getCheckId(Context context) {
        String checkId;
        if (context == null) {
            return "";
        }
        try {
            if (isInstalledPackage(context, "com.woo.center")) {
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.woo.center.provider/checkId"), null, null, null, null);
                if (cursor == null) {
                    return "";
                }
                if (cursor.getColumnCount() != 1 || !cursor.moveToNext() || cursor.getString(0) == null) {
                    checkId = "";
                } else {
                    checkId = cursor.getString(0);
                }
                cursor.close();
            } else {
                checkId = "";
            }
        } catch (Exception e) {
            return "";
        }
        // Fallback id: the stored "jzcheckuid", or else an MD5 of Build fields plus a random UUID,
        // which is stored. It is random when first made and fixed afterwards.
        if (isBlank(checkId)) {
            String savedId = SpUtil.getString("jzcheckuid");
            if (isNotBlank(savedId)) {
                return savedId;
            }
            String device = Build.DEVICE;
            if (device == null) {
                device = "";
            }
            String buildId = Build.ID;
            if (buildId == null) {
                buildId = "";
            }
            String manufacturer = Build.MANUFACTURER;
            String newCheckId = getMd5(device + buildId + (manufacturer != null ? manufacturer : "") + UUID.randomUUID().toString());
            SpUtil.saveString("jzcheckuid", newCheckId);
            return newCheckId;
        }
        return checkId;
    }

    /**
     * Only reads storage. Nothing in this class writes "jzimei", and "unknown" is returned when
     * the value is blank.
     */
    public static String getDeviceImei() {
        String string = SpUtil.getString("jzimei");
        if (isNotBlank(string)) {
            return string;
        }
        return "unknown";
    }

    /**
     * Same as getDeviceImei but for the "jzoaid" key.
     */
    public static String getDeviceOaid() {
        String string = SpUtil.getString("jzoaid");
        if (isNotBlank(string)) {
            return string;
        }
        return "unknown";
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    /**
     * Produces 32 lowercase hex characters. Each signed byte is moved into 0–255 and padded to two
     * digits: byte -1 becomes 255, or "ff", and 10 becomes "0a". getBytes uses the platform
     * default charset. Returns "" when MD5 is unavailable.
     */
    public static String getMd5(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : instance.digest()) {
                int i = b;
                if (b < 0) {
                    i += 256;
                }
                if (i < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            logD("getMd5: " + e.getMessage());
            return "";
        }
    }

    /**
     * Scans the APK's zip entries and returns the name of the first one under META-INF/ plus
     * prefix, with that prefix removed. Returns null when none matches or on an IO error. The
     * finally block closes the zip on every path.
     */
    private static String getMetaInfoJZarg(Context context, String prefix) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        String entryPrefix = StringConcat.concat("META-INF/", prefix);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(entryPrefix)) {
                    return name.replace(entryPrefix, "");
                }
            }
            return null;
        } catch (IOException e) {
            logD("zipFile io  error" + e.getMessage());
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e3) {
                    logD("zipFile close error" + e3.getMessage());
                }
            }
        }
    }

    public static String getOSVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Package info of the host app from SdkUi's application context; null if the package is not
     * found.
     */
    private static PackageInfo getPackInfo() {
        Context applicationContext = SdkUi.applicationContext(null);
        PackageManager packageManager = applicationContext.getPackageManager();
        try {
            return packageManager.getPackageInfo(applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logD(e.getMessage());
            return null;
        }
    }

    public static String getPackVersion() {
        PackageInfo packInfo = getPackInfo();
        if (packInfo != null && isNotBlank(packInfo.versionName)) {
            return packInfo.versionName;
        }
        return "";
    }

    public static String getPackageName() {
        PackageInfo packInfo = getPackInfo();
        if (packInfo != null && isNotBlank(packInfo.packageName)) {
            return packInfo.packageName;
        }
        return "";
    }

    /**
     * The SDK's current activity when SdkUi reports it usable, else the application context.
     * Resource lookups then follow the activity's configuration when possible.
     */
    private static Context getResourceContext() {
        Activity context = JZYXSDK.getInstance().getContext();
        return SdkUi.isActivityUsable(context) ? context : SdkUi.applicationContext(null);
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getText would then throw
     * Resources.NotFoundException.
     */
    public static int getResourceId(String resourceName, String resourceType) {
        Context resourceContext = getResourceContext();
        return resourceContext.getResources().getIdentifier(resourceName, resourceType, resourceContext.getPackageName());
    }

    public static int getStyle(String styleName) {
        return getResourceId(styleName, "style");
    }

    public static String getText(String resourceName) {
        Context resourceContext = getResourceContext();
        return resourceContext.getString(getResourceId(resourceName, "string"));
    }

    /**
     * A null context gives ""; otherwise the id comes from stored or app-context data, not from
     * this context.
     */
    public static String getUniqueId(Context context) {
        if (context == null) {
            return "";
        }
        return composeUniqueId();
    }

    /**
     * Returns "" for a missing key and for a null or whitespace-only value.
     */
    public static String getValueForKey(Map<String, String> map, String key) {
        String value;
        if (!map.containsKey(key) || isBlank(value = map.get(key))) {
            return "";
        }
        return value;
    }

    public static void hideKeyBoard(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Bumped by every hide and by every show when it reaches the main thread. A waiting show
     * compares its captured value against this, so any later show or hide supersedes it.
     */
    private static long loadingVersion;

    /**
     * Re-posts itself when called off the main thread. It bumps the version before cancelling so
     * shows still waiting for their activity give up. The finally block clears the reference even
     * if cancel throws.
     */
    public static void hideLoading() {
        if (!SdkUi.isMainThread()) {
            SdkUi.runOnMain(new Runnable() {
                public void run() {
                    hideLoading();
                }
            });
            return;
        }
        Util.loadingVersion++;
        try {
            if (Util.dialogLoading != null) {
                if (dialogLoading.isShowing()) {
                    dialogLoading.cancel();
                }
            }
        } catch (Exception exception) {

        } finally {
            Util.dialogLoading = null;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isBlank(String str) {
        return !isNotBlank(str);
    }

    /**
     * Digits only, at least one, since blank input is rejected first. "0a" gives false.
     */
    public static boolean isCaptchaCode(String str) {
        if (isBlank(str)) {
            return false;
        }
        return CAPTCHA_PATTERN.matcher(str).matches();
    }

    public static boolean isClassExists(String str) {
        try {
            Class.forName(str);
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    public static boolean isEmail(String str) {
        if (isBlank(str)) {
            return false;
        }
        return EMAIL_PATTERN.matcher(str).matches();
    }

    /**
     * Only a JSON object passes: "[1]" or "1" gives false.
     */
    public static boolean isGoodJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            new JSONObject(str);
            return true;
        } catch (JSONException unused) {
            return false;
        }
    }

    public static boolean isInstalledPackage(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * A whitespace-only string counts as blank because of the trim check.
     */
    public static boolean isNotBlank(String str) {
        return str != null && !"".equals(str) && str.trim().length() != 0;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isValidPhone(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        return mobile.matches(PHONE_PATTERN);
    }

    /**
     * Blends each channel toward 255: the formula reduces to 255*factor + c*(1-factor). Example:
     * c=100 at 0.5 gives 127.5+50, truncated to 177. Alpha is kept.
     */
    public static int lighter(int color, float factor) {
        float red = Color.red(color);
        float rest = 1.0f - factor;
        int green = (int) ((factor + ((Color.green(color) * rest) / 255.0f)) * 255.0f);
        int blue = (int) ((factor + ((rest * Color.blue(color)) / 255.0f)) * 255.0f);
        return Color.argb(Color.alpha(color), (int) ((factor + ((red * rest) / 255.0f)) * 255.0f), green, blue);
    }

    /**
     * Counts shows as they reach the main thread. hideLoading(long) acts only when given the
     * current count.
     */
    private static long loadingRequest;

    public static long loadingRequestId() {
        return loadingRequest;
    }

    /**
     * Routed through logTraces, so it logs at info level with the caller's file:line.
     */
    public static void logD(String str) {
        logTraces(str);
    }

    public static void logE(String str) {
        Log.e(TAG, str);
    }

    public static void logE(String str, Exception exc) {
        Log.e(TAG, str, exc);
    }

    /**
     * Walks the current stack from the innermost frame. It skips frames without line numbers and
     * frames whose class filterClass rejects, then logs once with the first remaining frame's
     * file:line prefix. If every frame is skipped, nothing is logged.
     */
    public static void logTraces(CharSequence charSequence) {
        for (StackTraceElement stackTraceElement : new Throwable().getStackTrace()) {
            int lineNumber = stackTraceElement.getLineNumber();
            if (lineNumber > 0) {
                try {
                    Class<?> cls = Class.forName(stackTraceElement.getClassName());
                    if (!filterClass(cls)) {
                        Log.i(TAG, "(" + stackTraceElement.getFileName() + ":" + lineNumber + ") " + charSequence.toString());
                        return;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tries four sources in a fixed order and returns the first non-blank one: a payload id, the
     * V2 channel block, then two more payload ids. This order sets the priority when several are
     * present. Returns "0" when none is found or on any exception.
     */
    private static String readPayload(Context context) {
        try {
            String payloadAppId = readPayloadAppId(context, -1721342362);
            if (isNotBlank(payloadAppId)) {
                logD("a1:" + payloadAppId);
                return payloadAppId;
            }
            String channelByV2 = ChannelReader.getChannelByV2(new File(getApkPaths(context)));
            if (isNotBlank(channelByV2)) {
                logD("a4:" + channelByV2);
                return channelByV2;
            }
            String payloadAppId2 = readPayloadAppId(context, 1903654775);
            if (isNotBlank(payloadAppId2)) {
                logD("a2:" + payloadAppId2);
                return payloadAppId2;
            }
            String payloadAppId3 = readPayloadAppId(context, 1903654776);
            if (isNotBlank(payloadAppId3)) {
                logD("a3:" + payloadAppId3);
                return payloadAppId3;
            }
            return "0";
        } catch (Exception exception) {
            logD("Exception:" + exception.getMessage());
            return "0";
        }
    }

    /**
     * Reads the payload with this id, parses it as a JSON object, and prefers "hume_channel_id"
     * over "channel". Only values longer than 2 characters are accepted, so {"channel":"ab"} gives
     * "". Any exception also gives "".
     */
    private static String readPayloadAppId(Context context, int id) {
        try {
            String payload = PayloadReader.getString(new File(getApkPaths(context)), id);
            if (isNotBlank(payload) && isGoodJson(payload)) {
                JSONObject json = new JSONObject(payload);
                String channel = "";
                if (json.has("hume_channel_id")) {
                    channel = json.getString("hume_channel_id");
                } else if (json.has("channel")) {
                    channel = json.getString("channel");
                }
                if (channel.length() > 2) {
                    return channel;
                }
                return "";
            }
            return "";
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * The \s* alternative already covers tabs and line breaks, so all whitespace is removed. Null
     * gives "".
     */
    public static String replaceBlank(String str) {
        if (str != null) {
            return Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("");
        }
        return "";
    }

    /**
     * The activity is resolved on the calling thread. On the main thread the code claims a new
     * version and request count, then waits for runWhenReady. If any show or hide ran in between,
     * it returns without showing.
     */
    public static void showLoading(Context context) {
        Activity activity = SdkUi.findActivity(context);
        SdkUi.runOnMain(new Runnable() {
            public void run() {
                long version = ++Util.loadingVersion;
                Util.loadingRequest++;
                SdkUi.runWhenReady(activity, new Runnable() {
                    public void run() {
                        if (version != Util.loadingVersion) {
                            return;
                        }
                        // This bumps loadingVersion after the check has passed, so a stale
                        // runnable holding this version can no longer match.
                        hideLoading();
                        final JZDialogLoading loading = new JZDialogLoading(context);
                        dialogLoading = loading;
                        loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Clears the shared field only if it still holds this dialog, so a
                                // newer dialog is not lost when an older one is dismissed.
                                if (dialogLoading == loading) {
                                    dialogLoading = null;
                                }
                            }
                        });
                        loading.show();
                    }
                });
            }
        });
    }

    public static void showToast(String str) {
        Toaster.show(str);
    }

    /**
     * Needs a non-blank name and an SDK activity. It formats the "jzyx_welcome_content_title"
     * string with the name and shows it once the activity is ready and its decor view has run the
     * post. Usability is checked again because the activity may be finishing by then.
     */
    public static void showWelcome(String str) {
        final Activity context = JZYXSDK.getInstance().getContext();
        if (isBlank(str) || context == null) {
            return;
        }
        SdkUi.runWhenReady(context, new Runnable() {
            @Override
            public void run() {
                context.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (SdkUi.isActivityUsable(context)) {
                            String format = String.format(Util.getText("jzyx_welcome_content_title"), str);
                            new ToastUtil(context, format).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * MD5 of the sorted string plus "&key=" and the app key, with every space removed afterwards.
     * Example: {a:"1 2"} hashes "a=12&key=K". signWithKey keeps spaces, so the two differ for such
     * values.
     */
    public static String sign(Map<String, String> map) {
        return getMd5((generateSignString(map) + "&key=" + JZYXSDK.getInstance().getAppKey()).replace(" ", ""));
    }

    public static String signWithKey(Map<String, String> map, String str) {
        return getMd5(generateSignString(map) + "&key=" + str);
    }

    /**
     * The same order as String.compareTo: case-sensitive, so "B" sorts before "a".
     */
    public static class StringComparator implements Comparator<String> {
        public StringComparator() {
        }

        public int compare(String str, String str2) {
            return str.compareTo(str2);
        }
    }

    /**
     * Returns null for a null or empty map instead of an empty one.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        TreeMap treeMap = new TreeMap(new StringComparator());
        treeMap.putAll(map);
        return treeMap;
    }

    /**
     * Round-trips through UTF-8, which every Java platform supports, so the error text is reached
     * only if the charset lookup fails.
     */
    public static String utfDecode(String str) {
        try {
            return new String(str.getBytes("UTF-8"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            logD("utfDecode: " + e.getMessage());
            return "decode error";
        }
    }

    /**
     * Null input throws from the matcher.
     */
    public static boolean verifyUrl(String str) {
        return CHECK_URL.matcher(str).matches();
    }

    /**
     * Returns the stored id first. Otherwise it reads ANDROID_ID and stores it. "unknown" is
     * returned for a null context or an empty id and is not stored, so the system is asked again
     * next time.
     */
    public static String getAndroid(Context context) {
        if (context == null) {
            return "unknown";
        }
        String savedId = SpUtil.getString("jzandroidid");
        if (isNotBlank(savedId)) {
            return savedId;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "unknown";
        }
        SpUtil.saveString("jzandroidid", androidId);
        return androidId;
    }

    /**
     * Uses the given context rather than SdkUi's, and catches every exception, returning "".
     */
    public static String getPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            logD("getPackageName error: " + e.getMessage());
            return "";
        }
    }

    /**
     * Hides only if no show has reached the main thread since the caller read loadingRequestId.
     */
    public static void hideLoading(long loadingRequest) {
        if (loadingRequest == Util.loadingRequest)
            hideLoading();
    }
}
