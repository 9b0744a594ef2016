/*
 * Gives the script layer static entry points into Android and the bundled SDKs. Most methods
 * forward to AppActivity's static helpers or to SDK helper singletons, passing the current
 * activity where one is needed. Work that touches views or the SDK's UI is posted with
 * runOnUiThread, and results headed back to script are posted to the GL thread before being
 * evaluated as JavaScript. Several methods turn null into an empty string so script always
 * receives a string. A device identity is built by joining build properties with the Android ID
 * and hashing them with StringToMd5.
 */
package com.zensatra;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.zensatra.statistics.ad.JAdManagerHelper;
import com.zensatra.statistics.sdk.JZStatisticsHelper;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.utility.AppConfig;
import com.util.JZCidUtils;
import com.util.PermissionHelper;
import com.util.TDUtil;
import com.util.TapGameUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

//封装JAVA函数给Js调用封装
public class JNICall {

    /**
     * Log tag for the real-name callback flow below.
     */
    private static String Tag = "chengf_jnicall";

    /**
     * The clipboard write is posted to the UI thread and true is returned at once, so the result
     * means the write was scheduled, not that it finished; exceptions are caught and logged inside
     * the runnable.
     */
    public static boolean toClipboard(final String text) {
        final AppActivity context = AppActivity.getActivity();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager clip = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    clip.setPrimaryClip(ClipData.newPlainText("Label", text));
                } catch (Exception e) {
                    Log.i("jzyx chenzm", "toClipboard errrrrrrrrror");
                    e.printStackTrace();
                }
                Log.i("jzyx chenzm", "toClipboard succ");
            }
        });
        return true;
    }

    public static boolean checkHasApk(final String appname) {
        return AppActivity.checkHasApk(appname);
    }

    public static boolean install() {
        return AppActivity.install();
    }

    public static String getAppID() {
        return JAdManagerHelper.getInstance().getAppId();
    }

    public static String getADID() {
        return AppActivity.getADID();
    }
    //获取设备的唯一标识
    public static String getDeviceUID() {
        return AppActivity.getDeviceUID();
    }

    /**
     * Delegates to JZCidUtils with the current activity, unlike getUniqueId, which hashes device
     * properties here.
     */
    public static String getNewUniqueId() {
        return JZCidUtils.getCid(AppActivity.getActivity());
    }

    public static String getSystemModel() {
        // A null Build.MODEL is mapped to an empty string so script never receives null from this
        // method.
        return android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
    }

    //通过安卓设备属性标识获取用户的唯一标识  包含androidid,BOARD板名,BRAND厂商名,DEVICE设备名,ID设备名,MANUFACTURER制造商
    public static String getUniqueId() {
        AppActivity activity = AppActivity.getActivity();
        // A missing ANDROID_ID becomes an empty string, because string concatenation would
        // otherwise insert the text null into the hashed input.
        String androiID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androiID == null) {
            androiID = "";
        }
        // Each build field gets the same null-to-empty treatment. The concatenation order below
        // fixes the hash, so reordering, adding or removing a field changes every device's id.
        String BOARD = android.os.Build.BOARD == null ? "" : android.os.Build.BOARD;
        String BRAND = android.os.Build.BRAND == null ? "" : android.os.Build.BRAND;
        String DEVICE = android.os.Build.DEVICE == null ? "" : android.os.Build.DEVICE;
        String ID = android.os.Build.ID == null ? "" : android.os.Build.ID;
        String MANUFACTURER = android.os.Build.MANUFACTURER == null ? "" : android.os.Build.MANUFACTURER;
        String cidStr = androiID + BOARD + BRAND + DEVICE + ID + MANUFACTURER;
        Log.i("jzyx chenzm", "android_id: " + androiID + " " + BOARD + " " + BRAND + " " + DEVICE + " " + ID + " " + MANUFACTURER);
        // The result is 32 hex characters whatever the input length; if every part were empty,
        // StringToMd5 would return an empty string instead.
        return StringToMd5(cidStr);
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes, or an empty string for null or empty
     * input or when MD5 is unavailable.
     */
    public static String StringToMd5(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes without a charset uses the platform default, which on Android is UTF-8.
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            int length = b.length;
            for (int offset = 0; offset < length; offset++) {
                // Java bytes are signed, so adding 256 maps negatives into 0..255; for example
                // byte -1 becomes 255 and prints as ff.
                i = b[offset];
                if (i < 0)
                    i += 256;
                // Values below 16 would print as one hex digit, so a leading zero keeps every byte
                // two characters wide; for example 10 becomes 0a.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after the NoSuchAlgorithmException has been logged.
        return "";
    }

    /**
     * 保存截图
     *
     * @param filePath 图片路径
     * @return 是否成功
     */
    public static boolean saveScreenShot2Local(String filePath) {
        // A path that does not exist returns false before the gallery is touched.
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        //保存图片到相册
        try {
            // The image is inserted into MediaStore with a fixed title and description, then the
            // media scanner is asked to index the original file. An exception from either step
            // returns false.
            MediaStore.Images.Media.insertImage(AppActivity.getActivity().getContentResolver(), filePath, "道友请留步分享", "道友请留步分享图片");
            Uri uri = Uri.fromFile(file);
            AppActivity.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the Extend function numbered funcType with the current activity and maps a null result
     * to an empty string.
     */
    public static String quickCallFunction(int funcType) {
        String result = Extend.getInstance().callFunction(AppActivity.getActivity(), funcType);
        return result == null ? "" : result;
    }

    public static void restart(){
        Context context = AppActivity.getActivity();
        // Starts this package's launch intent and only then kills the current process, because
        // nothing after killProcess runs; CLEAR_TOP clears activities above the target in the
        // task.
        Intent intent= context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void quickCallFunctionWithParams(int funcType, String params) {
        Extend.getInstance().callFunctionWithParams(AppActivity.getActivity(), funcType, params);
    }

    /**
     * The key plugin_oaid is answered with the ad helper's OAID rather than the config lookup. If
     * either call throws, the value stays at its empty default.
     */
    public static String getQuickConfig(String key) {
        String value = "";
        try {
            if (key.equals("plugin_oaid")) {
                value = JAdManagerHelper.getInstance().getOaId();
            } else {
                value = AppConfig.getInstance().getConfigValue(key);
            }
            Log.i("houcy", "getQuickConfig: "+value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void localNotificate(int targetSecond, int sound, String contentStr) {//第一个参数以多少秒后
        AppActivity.localNotificate(targetSecond, sound, contentStr);
    }

    public static void cancelLocalNotificate(int localid) {
        AppActivity.cancelLocalNotificate(localid);
    }

    public static boolean isNotificationEnabled() {
        return AppActivity.isNotificationEnabled();
    }

    public static void locateNotificationSetting() {
        AppActivity.locateNotificationSetting();
    }

    public static int getProgress() {//获取视频时间
        return AppActivity.getProgress();
    }

    public static boolean isLogoEnd() {
        return AppActivity.isLogoEnd();
    }

    public static void finishVideo() {
        AppActivity.finishVideo();
    }

    public static void playVideo(String name) {
        AppActivity.playVideo(name);
    }

    /**
     * Fixed answers: the TD switch always reports on, and the two game-variant checks always
     * report off.
     */
    public static boolean isTDOpen() {
        return true;
    }
    public static boolean isYouGuGame() {
        return false;
    }
    public static boolean isHuanyouGame() {
        return false;
    }

    public static void openURL(String url, boolean inApp) {
        AppActivity.openURL(url, inApp);
    }

    /**
     * 在tap tap中打开游戏玩
     * @param taptapGameUrl tap上游戏的详情页地址
     * @param gameUrl 在未安装的情况下  需要直接访问游戏的地址
     * @return 是否成功
     */
    public static boolean openTapTap(String taptapGameUrl,String gameUrl) {
        return TapGameUtil.updateGameAndFailToWebInTapTap(AppActivity.getActivity(), taptapGameUrl,gameUrl);
    }

    /**
     * 启动TapTap游戏评价页面
     * @param taptapGameUrl tap上游戏的详情页地址
     * @return 是否成功
     */
    public static boolean openReviewInTapTap(String taptapGameUrl) {
        return TapGameUtil.openReviewInTapTap(AppActivity.getActivity(),taptapGameUrl);
    }

    /**
     * 初始化TapTap
     */
    public static void initTapTap() {
        TapGameUtil.initTapTap(AppActivity.getActivity());
    }

    public static void updateTapTap() {
        // The update runs on the UI thread, so this returns before it starts.
        final AppActivity activity = AppActivity.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapGameUtil.updateGame(activity);
            }
        });
    }

    public static boolean canUpdateTapTap() {
        return TapGameUtil.canUpdateGame();
    }

    public static boolean checkPermissionIsOpen(String permission) {
        return PermissionHelper.isGranted(permission);
    }

    public static void requestPermissions(String permission,int requestCode) {
        PermissionHelper.requestPermissions(permission, requestCode);
    }

    /**
     * 获取实名认证信息
     */
    public static void getRealNameInfo() {
        // Runs on the UI thread and calls the SDK only when extension 105 is supported; otherwise
        // script receives nothing.
        final Activity activity = AppActivity.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 105: 获取实名认证信息的扩展功能编号
                if (Extend.getInstance().isFunctionSupported(105)) {
                    Extend.getInstance().callFunctionWithParamsCallBack(activity,  105, new BaseCallBack() {
                        @Override
                        public void onSuccess(Object... arr) {
                            // The first callback argument is cast to JSONObject; a null or empty
                            // array skips the update.
                            if (arr != null && arr.length > 0) {
                                JSONObject json = (JSONObject) arr[0];
                                Log.d("chengf json","=========="+json.toString());
                                try {
                                    // The fields are read with strict getters, so a missing or
                                    // mistyped key throws, the catch below logs it and script is
                                    // not notified.
                                    String uid = json.getString("uid");
                                    int age = json.getInt("age");
                                    boolean realName = json.getBoolean("realName");
                                    boolean resumeGame = json.getBoolean("resumeGame");
                                    String other = json.getString("other");
                                    // The message is pipe-separated key:value pairs; for example
                                    // age 18, realName true and other x give
                                    // age:18|realName:true|other:x, which is placed inside a
                                    // double-quoted JavaScript string argument.
                                    final String info = "age:"+age+"|realName:"+realName+"|other:"+other;
                                    Log.i(Tag, "str : "+info);
                                    // The JavaScript call is posted to the GL thread, where the
                                    // Cocos2d-x script engine runs, instead of being evaluated on
                                    // the SDK's callback thread.
                                    AppActivity.getActivity().runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i(Tag, "java call js");
                                            Cocos2dxJavascriptJavaBridge.evalString("java_js.onGetRealNameInfoUpdate(\"" + info + "\");");
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.i(Tag, "error===");
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailed(Object... arr) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Thin wrappers over TDUtil that pass the script's strings through unchanged.
     */
    public static void tdLogin(String userId) {
        TDUtil.login(userId);
    }

    public static void tdSuperProperties(String params) {
        TDUtil.setSuperProperties(params);
    }

    public static void tdEvent(String eventName) {
        TDUtil.event(eventName);
    }


    /**
     * Returns a height only when MachineUtil reports a notch screen. Some manufacturer strings map
     * to fixed pixel values, one to 32dp converted with the display density, one to a reflective
     * vendor lookup, and the rest to the first cutout rectangle on API 28 and above. Every other
     * case, including any exception, returns 0.
     */
    public static int getNotchHeight() {
        AppActivity activity = AppActivity.getActivity();
        int notchHeight = 0;

        try {
            String brand = Build.MANUFACTURER;
            // The manufacturer is lowercased, and the comparisons below also ignore case.
            brand = brand.toLowerCase();
            if (MachineUtil.hasNotchScreen(activity)) {
                if (brand.equalsIgnoreCase("xiaomi")) {
                    // 小米
                    notchHeight = 60;
                }else if (brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honour")) {
                    notchHeight = getNotchSizeAtHuaWei(activity);
                }else if (brand.equalsIgnoreCase("vivo")) {
                    // VIVO
                    notchHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,  activity.getResources().getDisplayMetrics());
                }else if (brand.equalsIgnoreCase("oppo")) {
                    // OPPO
                    notchHeight = 80;
                }else {
                    if (activity != null && activity.getWindow() != null) {
                        // getRootWindowInsets is null until the decor view is attached to a
                        // window, which leaves the height at 0.
                        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                        if (windowInsets != null) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                                if (displayCutout != null) {
                                    List<Rect> rects = displayCutout.getBoundingRects();
                                    if (rects != null && rects.size() > 0 && rects.get(0) != null) {
                                        // The bottom coordinate of the first bounding rect is used
                                        // as the height, measured from the top of the window; any
                                        // further rects are ignored.
                                        notchHeight = rects.get(0).bottom;
                                        return notchHeight;
                                    }
                                }
                            }
                        }
                    }
                }
                return notchHeight;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Loads the vendor's notch utility class by name, calls its static getNotchSize through
     * reflection and takes element 1 of the returned array as the height. A missing class or
     * method, or any other failure, is logged and returns 0.
     */
    static int getNotchSizeAtHuaWei(Context context) {
        int notchHeight = 0;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil =  cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
            int[] retSize = (int[])getNotchSize.invoke(HwNotchSizeUtil);
            notchHeight = retSize[1];
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notchHeight;
    }

    /**
     * Plain forwards to AppActivity and the statistics helper.
     */
    public static String getHttpDnsIp(String domain){
        return AppActivity.getHttpDnsIp(domain);
    }

    public static String getAssetsConfigValue(String key) {
        return JZStatisticsHelper.getInstance().getAssetsConfigValue(key);
    }
}
