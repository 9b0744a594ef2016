/*
 * Runs the SDK login flow. The public login and openLogin methods schedule their work through
 * runWhenReady, which runs it only while the SDK context is still the same activity and otherwise
 * reports LOGIN_FAIL to the login listener. loginOnMain uses the shared showLoginView flag to
 * refuse a second login view, then branches on the stored token. An expired token goes to
 * tokenExpireLogin, which loads the skin and then opens account select or the login window. A
 * blank token or user id opens the login window, and any other token is checked by a
 * TokenCheckTask. Each deferred step creates a JZLoginService when it is scheduled and stops if
 * isRequestCurrent is false by the time it runs.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.content.Intent;

import com.geetest.onelogin.OneLoginHelper;
import com.zensatra.sdk.activity.SelectActivity;
import com.zensatra.sdk.activity.StartActivity;
import com.zensatra.sdk.common.JZAccountStore;
import com.zensatra.sdk.core.ConfigInfo;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.dialog.OneLoginDialog;
import com.zensatra.sdk.dialog.PhoneInputDialog;
import com.zensatra.sdk.dialog.SelectDialog;
import com.zensatra.sdk.lib.JZStoreToken;
import com.zensatra.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK登录管理器，单例模式实现
 */
public class JZLoginManager {
    /**
     * volatile is required for the double-checked locking in getInstance, so that no thread can
     * see a partly built instance.
     */
    protected volatile static JZLoginManager loginManager;


    /**
     * Lazy singleton with double-checked locking. The lock is taken on JZYXSDK.class, not on this
     * class.
     */
    public static JZLoginManager getInstance() {
        if (null == loginManager) {
            synchronized (JZYXSDK.class) {
                if (null == loginManager) {
                    loginManager = new JZLoginManager();
                }
            }
        }
        return loginManager;
    }


    /*根据手机网络情况账号登录或一键登录*/
    private void getLoginWindows(final Activity activity) {
        // The service is created when the call is made and checked when the task runs; the task
        // does nothing if isRequestCurrent is false by then.
        final JZLoginService service = new JZLoginService();
        runWhenReady(activity, new Runnable() {
            @Override
            public void run() {
                if (!service.isRequestCurrent()) {
                    return;
                }
                getLoginWindowsOnMain(activity);
            }
        });
    }

    /*根据手机网络情况账号登录或一键登录*/
    private void getLoginWindowsOnMain(Activity activity) {
        boolean useOneLogin = false;
        //获取当前数据网络及wifi网络环境,判断是否支持 移动数据流量 或者 wifi 认证
        try {
            // On an emulator the network check is skipped and useOneLogin stays false, so the
            // phone-input dialog is shown.
            if (!JZYXSDK.getInstance().isEmulator()) {
                JSONObject currentNetworkInfo = OneLoginHelper.with().getCurrentNetworkInfo(activity);
                // A networkType of "1" or "3" selects one-click login directly. For any other
                // type, the choice depends on whether the pre-fetched token result is valid.
                if (currentNetworkInfo != null && ("1".equals(currentNetworkInfo.getString("networkType"))
                        || "3".equals(currentNetworkInfo.getString("networkType")))) {
                    useOneLogin = true;
                } else {
                    useOneLogin = OneLoginHelper.with().isPreGetTokenResultValidate();
                }
            }
        } catch (JSONException e) {
            // getString throws JSONException when networkType is missing; the error is logged and
            // the phone-input dialog is used.
            Util.logD(e.getMessage());
            useOneLogin = false;
        }

        if (useOneLogin) {
            OneLoginDialog.getInstance(activity).showOneLogin();
        } else {
            new PhoneInputDialog(activity).show();
        }
    }


    private void loginOnMain(final Activity activity) {
        // A login view that is already showing makes this call a no-op. The flag is set before any
        // branch, so every path below leaves it true.
        if (JZYXSDK.getInstance().isShowLoginView()) {
            return;
        }
        JZYXSDK.getInstance().setShowLoginView(true);
        final JZLoginService loginService = new JZLoginService();
        JZStoreToken tokenStore = new JZStoreToken(activity);
        JZAccountStore accountStore = new JZAccountStore(activity);

        // For an expired token, the number of saved accounts passed on decides between account
        // selection and the login window.
        if (tokenStore.isExpire()) {// token过期
            tokenExpireLogin(activity, accountStore.getAccountArray().size());
            return;
        }

        String userToken = tokenStore.getToken();
        String userId = tokenStore.getUserId();
        if (Util.isBlank(userToken) || Util.isBlank(userId)) {
            openLogin(activity);
            return;
        }
        // A token and user id that are present and not expired are checked on the server by
        // TokenCheckTask.
        runWhenReady(activity, new TokenCheckTask(this, activity, loginService, userToken, userId));
    }

    private void openAccountSelect(final Activity activity) {
        final JZLoginService service = new JZLoginService();
        runWhenReady(activity, new Runnable() {
            @Override
            public void run() {
                if (!service.isRequestCurrent()) {
                    return;
                }
                JZYXSDK.getInstance().setWhoGoStartVc(null);
                String startType = JZYXSDK.getInstance().getStartType();
                // The "onepass" start type shows account selection as a dialog; every other type
                // launches SelectActivity.
                if ("onepass".equals(startType)) {
                    new SelectDialog(activity).show();
                } else {
                    activity.startActivity(new Intent(activity, SelectActivity.class));
                }
            }
        });
    }

    private void openLoginOnMain(final Activity activity) {
        final JZLoginService service = new JZLoginService();

        // The phone protocol flag is reset to false each time the login window is opened.
        ConfigInfo.getInstance().setPhoneProtocol(false);
        String startType = JZYXSDK.getInstance().getStartType();
        // The "common" start type goes straight to StartActivity, with no skin fetch and no
        // network check.
        if ("common".equals(startType)) {
            Intent intent = new Intent(activity, StartActivity.class);
            activity.startActivity(intent);
        } else {
            // The skin is fetched only once per SDK state. The callback does not inspect the
            // result, so any reply marks the skin as loaded and opens the window.
            if (JZYXSDK.getInstance().isGetSkin()) {
                getLoginWindows(activity);
            } else {
                Util.showLoading(activity);
                JZService js = new JZService();
                js.getGameSkin(JZYXSDK.getInstance().getGameId(), JZYXSDK.getInstance().getAppPackageChannelId(), new RequestListener() {
                    @Override
                    public void onResult(RequestResult result, String resultDesc) {
                        if (!service.isRequestCurrent()) {
                            return;
                        }
                        Util.hideLoading();
                        JZYXSDK.getInstance().setGetSkin(true);
                        getLoginWindows(activity);
                    }
                });
            }
        }
    }

    /**
     * The listener is captured at scheduling time. The fallback reports LOGIN_FAIL when SdkUi
     * cannot run the task, and also when the SDK context is no longer this exact activity
     * (compared by reference).
     */
    private void runWhenReady(Activity activity, final Runnable runnable) {
        final OnResultListener loginListener = JZYXSDK.getInstance().getLoginResultListener();
        final Runnable fallbackRunnable = new Runnable() {
            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.onResult(Constants.JZYX_ACTION_RET_LOGIN_FAIL, "登录宿主已失效，请重新发起登录");
                }
            }
        };
        SdkUi.runWhenReady(activity, new Runnable() {
            @Override
            public void run() {
                if (JZYXSDK.getInstance().getContext() == activity) {
                    runnable.run();
                } else {
                    fallbackRunnable.run();
                }
            }
        }, fallbackRunnable);
    }

    private void tokenExpireLogin(final Activity activity, final int accountSize) {
        final JZLoginService service = new JZLoginService();
        final OnResultListener loginListener = JZYXSDK.getInstance().getLoginResultListener();

        // The skin is fetched when it has not been loaded yet or when saved accounts exist; only a
        // loaded skin with zero accounts goes straight to openLogin. For example, a loaded skin
        // with 2 accounts still fetches, then opens account select.
        if (!JZYXSDK.getInstance().isGetSkin() || accountSize != 0) {
            Util.showLoading(activity);
            JZService js = new JZService();
            js.getGameSkin(JZYXSDK.getInstance().getGameId(), JZYXSDK.getInstance().getAppPackageChannelId(), new RequestListener() {
                @Override
                public void onResult(RequestResult result, String resultDesc) {
                    // A result that arrives after the activity is no longer usable ends this
                    // login on the main thread: loading hidden, the login-view flag cleared so a
                    // later login can start, and LOGIN_FAIL reported as runWhenReady does.
                    if (!SdkUi.isActivityUsable(activity)) {
                        SdkUi.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                Util.hideLoading();
                                JZYXSDK.getInstance().setShowLoginView(false);
                                if (loginListener != null) {
                                    loginListener.onResult(Constants.JZYX_ACTION_RET_LOGIN_FAIL, "登录宿主已失效，请重新发起登录");
                                }
                            }
                        });
                        return;
                    }
                    if (!service.isRequestCurrent()) {
                        return;
                    }
                    Util.hideLoading();
                    JZYXSDK.getInstance().setGetSkin(true);
                    if (accountSize > 0) {
                        openAccountSelect(activity);
                    } else {
                        openLogin(activity);
                    }
                }
            });
        } else {
            openLogin(activity);
        }
    }

    /**
     * Public entry point: deferred through runWhenReady, then loginOnMain decides how the user
     * signs in.
     */
    public void login(final Activity activity) {
        final JZLoginService service = new JZLoginService();
        runWhenReady(activity, new Runnable() {
            @Override
            public void run() {
                if (!service.isRequestCurrent()) {
                    return;
                }
                loginOnMain(activity);
            }
        });
    }

    /**
     * Also used when token verification fails. It sets showLoginView itself, so the flag is true
     * even when loginOnMain was skipped.
     */
    public void openLogin(final Activity activity) {
        final JZLoginService service = new JZLoginService();
        runWhenReady(activity, new Runnable() {
            @Override
            public void run() {
                if (!service.isRequestCurrent()) {
                    return;
                }
                JZYXSDK.getInstance().setShowLoginView(true);
                openLoginOnMain(activity);
            }
        });
    }
}
