/*
 * Connects the host framework's init and exit calls to the JZYXSDK channel SDK. init reads the app
 * keys from AppConfig, starts the channel SDK and turns its result codes into calls on QuickSDK's
 * init notifier. It also registers listeners for logout, whose results go to UserAdapter, and for
 * account binding, whose results are only logged. exit has no channel step and reports success at
 * once. Every success or failure helper checks that the matching notifier is set before calling
 * it, so a result is dropped when no notifier is registered.
 */
package com.quicksdk.apiadapter.jizhigame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK统一调用入口
 */
public class SdkAdapter implements ISdkAdapter {
    /**
     * Shares ActivityAdapter's tag so that all adapter log lines can be filtered together.
     */
    private static String tag = ActivityAdapter.tag;
    /**
     * Read once when the class loads, and true only when print_log is exactly "1"; it gates the
     * logging of keys, ids and login tokens here and in UserAdapter.
     */
    public static final boolean printLog = AppConfig.getInstance().getConfigValue("print_log").equals("1");
    /**
     * No code in this class sets it to true, so isShowExitDialog returns false.
     */
    private boolean channelHasExitDialog = false;

    /**
     * Singleton held in a nested holder class, which the JVM creates on the first call.
     */
    public static SdkAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    @Override
    public void init(final Activity activity) {
        Log.d(tag, "init");
        try {
            String appid = AppConfig.getInstance().getConfigValue("app_id");
            String appkey = AppConfig.getInstance().getConfigValue("app_key");
            String gameId = AppConfig.getInstance().getConfigValue("game_id");
            String oneLoginKey = AppConfig.getInstance().getConfigValue("one_login_key");
            String onePassKey = AppConfig.getInstance().getConfigValue("one_pass_key");
            // The orientation is read once, at init, so later orientation changes are not passed
            // to the SDK.
            int nowOrientation = activity.getRequestedOrientation();
            // Every value but SCREEN_ORIENTATION_PORTRAIT counts as landscape, for example -1
            // (unspecified) or 7 (sensorPortrait).
            String aOrientation = (nowOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : "landscape"); // SDK的初始化传入屏幕方向的参数
            String wxAppId = AppConfig.getInstance().getConfigValue("wx_app_id");
            String qqAppId = AppConfig.getInstance().getConfigValue("qq_app_id");
            String channelId = AppConfig.getInstance().getConfigValue("channel_id");  // 渠道id
            if (printLog) {
                Log.d(tag, "appid====" + appid);
                Log.d(tag, "appkey====" + appkey);
                Log.d(tag, "gameId====" + gameId);
                Log.d(tag, "aOrientation====" + aOrientation);
                Log.d(tag, "debug====true");
                Log.d(tag, "wxAppId====" + wxAppId);
                Log.d(tag, "qqAppId====" + qqAppId);
                Log.d(tag, "channelId====" + channelId);
            }
            // 初始化SDK
            JZYXSDK.getInstance().initSDK(activity, appid, appkey, gameId, aOrientation, true, wxAppId, qqAppId, new OnResultListener() {
                @Override
                public void onResult(Constants action, String message) {
                    if (Constants.JZYX_ACTION_RET_INIT_SUCCESS == action) {
                        initSuccessed();
                    } else {
                        initFailed("初始化失败");
                    }
                }
            });
            // The channel id and the login options below are set after initSDK is called.
            JZYXSDK.getInstance().setChannelId(channelId);

            // 开启SNS登录
            JZYXSDK.getInstance().openSNSLogin(true);
            // 一键登录、一键认证的AppID，不足16位时不设置
            if (!TextUtils.isEmpty(oneLoginKey) && oneLoginKey.length() >= 16) {
                JZYXSDK.getInstance().setOneLoginAppId(oneLoginKey);
            }
            if (!TextUtils.isEmpty(onePassKey) && onePassKey.length() >= 16) {
                JZYXSDK.getInstance().setOnePassAppId(onePassKey);
            }

            // 注册注销回调
            JZYXSDK.getInstance().setLogoutResultListener(new OnResultListener() {
                @Override
                public void onResult(Constants action, String message) {
                    Log.e(tag, "logout s" + action + " s " + message);
                    if (Constants.JZYX_ACTION_RET_LOGOUT_SUCCESS == action) {
                        UserAdapter.getInstance().logoutSuccessed();
                    } else {
                        UserAdapter.getInstance().logoutFailed("注销失败");
                    }
                }
            });

            // 绑定结果回调
            JZYXSDK.getInstance().setBindResultListener(new OnResultListener() {
                @Override
                public void onResult(Constants action, String message) {
                    if (Constants.JZYX_ACTION_RET_BIND_SUCCESS == action) {
                        // 游客非实名身份升级成功
                        Log.d(tag, "游客非实名升级成功-回调");
                    } else if (Constants.JZYX_ACTION_RET_REG_BIND_SUCCESS == action) {
                        Log.d(tag, "游客实名升级成功-回调");
                    } else {
                        Log.d(tag, "绑定失败-回调");
                    }
                }
            });
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.INIT);
            initFailed(e);
        }

    }

    @Override
    public void checkUpdate(Activity activity) {

    }


    @Override
    public void exit(final Activity activity) {
        Log.d(tag, "exit");
        try {
            //渠道没有退出功能 默认回调退出成功
            exitSuccessed();

        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.EXIT);
            exitFailed(e);
        }
    }

    @Override
    public boolean isShowExitDialog() {
        return channelHasExitDialog;
    }

    @Override
    public String getSdkSubVersion() {
        // Fixed string that is returned to the caller as the adapter's sub-version.
        return "24"; // SDK的子版本号
    }

    @Override
    public String getChannelSdkVersion() {
        return "9.9"; // 渠道官方SDK版本号
    }

    /**
     * If no init notifier is set, the success result is lost.
     */
    public void initSuccessed() {
        Log.d(tag, "init successed");
        if (QuickSDK.getInstance().getInitNotifier() != null)
            QuickSDK.getInstance().getInitNotifier().onSuccess();
    }

    /**
     * Passes e.getMessage() on unchanged, so it can be null, while the String overload turns a
     * null message into "".
     */
    public void initFailed(Throwable e) {
        Log.e(tag, "init failed");
        printThrowableInfo(e);
        if (QuickSDK.getInstance().getInitNotifier() != null)
            QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(), "");
    }

    /**
     * Used by the init listener, whose failure message is fixed, so the SDK's message text is not
     * passed on.
     */
    public void initFailed(String msg) {
        Log.e(tag, "init failed:" + msg);
        if (QuickSDK.getInstance().getInitNotifier() != null)
            QuickSDK.getInstance().getInitNotifier().onFailed(msg == null ? "" : msg, "");
    }

    public void exitSuccessed() {
        Log.d(tag, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null)
            QuickSDK.getInstance().getExitNotifier().onSuccess();
    }

    public void exitFailed(Throwable e) {
        Log.e(tag, "exit failed");
        printThrowableInfo(e);
        if (QuickSDK.getInstance().getExitNotifier() != null)
            QuickSDK.getInstance().getExitNotifier().onFailed(e.getMessage(), "");
    }

    public void exitFailed(String msg) {
        Log.e(tag, "exit failed :" + msg);

        if (QuickSDK.getInstance().getExitNotifier() != null)
            QuickSDK.getInstance().getExitNotifier().onFailed(msg == null ? "" : msg, "");
    }

    /**
     * 打印异常信息
     *
     * @param e 异常
     */
    public static void printThrowableInfo(Throwable e) {
        Log.e(tag, "====printThrowableInfo begin====");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        Log.e(tag, sw.toString());
        Log.e(tag, "====printThrowableInfo end====");
    }

    private static class AdapterHolder {
        private static SdkAdapter adapter = new SdkAdapter();
    }
}
