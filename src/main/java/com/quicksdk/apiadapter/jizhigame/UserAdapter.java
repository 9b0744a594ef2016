/*
 * Turns the host's login, logout and role calls into channel SDK calls and sends the results back
 * to QuickSDK notifiers. login picks auto-login or quick login from the is_auto_login setting. On
 * success, both paths parse uid and token from the SDK's JSON message and pass them to
 * loginSuccessed, which builds a UserInfo and hands it to Connect.login along with the login
 * notifier. userInfo is shared state: it is set when login or account switch succeeds and cleared
 * by logoutSuccessed, which is called by the logout listener registered in SdkAdapter.init.
 * isEnterGame is set by login and cleared by the first setGameRoleInfo, so intoGame is reported
 * once per login call.
 */
package com.quicksdk.apiadapter.jizhigame;

import android.app.Activity;
import android.util.Log;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.quicksdk.utility.AppConfig;

import org.json.JSONObject;

/**
 * 用户接口调用类
 */
public class UserAdapter implements IUserAdapter {

    /**
     * Null until a login or account switch succeeds, and null again after logoutSuccessed;
     * getUserInfo returns it as it stands.
     */
    private UserInfo userInfo = null;
    private String tag = ActivityAdapter.tag;
    /**
     * Armed by login and cleared by the first setGameRoleInfo after it.
     */
    private boolean isEnterGame = false;

    public static UserAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    @Override
    public void login(final Activity activity) {
        Log.d(tag, "login");
        try {
            // 1. 调用渠道的登录/注册逻辑
            isEnterGame = true;
            // Only the exact value "1" selects login, and any other value, or a missing one,
            // selects quickLogin.
            if ("1".equals(AppConfig.getInstance().getConfigValue("is_auto_login"))) {
                // 自动登录
                JZYXSDK.getInstance().login(new OnResultListener() {
                    @Override
                    public void onResult(Constants action, String message) {
                        if (SdkAdapter.printLog)
                            Log.d(tag, "login message===" + message);
                        if (Constants.JZYX_ACTION_RET_LOGIN_SUCCESS == action) {
                            String uid = "";
                            String token = "";
                            try {
                                // getString throws when a key is missing, and the catch keeps
                                // whatever was read before the throw: a message with "uid" but no
                                // "token" gives that uid and an empty token.
                                JSONObject jsonObject = new JSONObject(message);
                                uid = jsonObject.getString("uid");
                                token = jsonObject.getString("token");
                            } catch (Exception e) {
                                // 解析失败时沿用空值
                            }
                            if (SdkAdapter.printLog) {
                                Log.d(tag, "uid===" + uid);
                                Log.d(tag, "token===" + token);
                            }
                            // 2. 成功后调用
                            loginSuccessed(activity, uid, uid, token);
                        } else if (Constants.JZYX_ACTION_RET_LOGIN_CANCEL == action) {
                            loginCanceled();
                        } else {
                            loginFailed("登录失败");
                        }
                    }
                });
            } else {
                // 快速登录
                JZYXSDK.getInstance().quickLogin(new OnResultListener() {
                    @Override
                    public void onResult(Constants action, String message) {
                        if (SdkAdapter.printLog)
                            Log.d(tag, "login message===" + message);
                        if (Constants.JZYX_ACTION_RET_LOGIN_SUCCESS == action) {
                            String uid = "";
                            String token = "";
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                uid = jsonObject.getString("uid");
                                token = jsonObject.getString("token");
                            } catch (Exception e) {
                                // 解析失败时沿用空值
                            }
                            if (SdkAdapter.printLog) {
                                Log.d(tag, "uid===" + uid);
                                Log.d(tag, "token===" + token);
                            }
                            // 2. 成功后调用
                            loginSuccessed(activity, uid, uid, token);
                        } else if (Constants.JZYX_ACTION_RET_LOGIN_CANCEL == action) {
                            loginCanceled();
                        } else {
                            loginFailed("登录失败");
                        }
                    }
                });
            }


        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.LOGIN);
            loginFailed(e);
        }
    }

    @Override
    public void logout(final Activity activity) {
        Log.d(tag, "logout");
        try {
            // The result comes back through the logout listener registered in SdkAdapter.init, not
            // through this call.
            JZYXSDK.getInstance().logout();

        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.LOGOUT);
            logoutFailed(e);
        }
    }

    @Override
    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        Log.d(tag, "setGameRoleInfo");
        // The role info is stored on every call, before the flag check, so the getters below read
        // the role that was just passed in.
        CheckGameRoleInfo.setGameRoleInfo(roleInfo);
        if (isEnterGame) {
            isEnterGame = false;
            // isCreate picks the event: true reports create_role, and false reports start_game.
            String event = isCreate ? "create_role" : "start_game";

            Log.d(tag, "setGameRoleInfo intoGame");
            // 登录后首次设置角色信息时上报进入游戏
            JZYXSDK.getInstance().intoGame(event, CheckGameRoleInfo.getGameRoleID(), CheckGameRoleInfo.getGameRoleLevel(),
                    CheckGameRoleInfo.getGameRoleName(), CheckGameRoleInfo.getVipLevel());
        }
    }

    @Override
    public UserInfo getUserInfo(Activity activity) {
        return userInfo;
    }

    /**
     * Stores the new UserInfo before verification, then lets Connect verify it with the server and
     * report the result to the login notifier.
     */
    public void loginSuccessed(Activity activity, String uid, String userName, String token) {
        Log.d(tag, "login successed");

        userInfo = new UserInfo();
        userInfo.setUID(uid);
        userInfo.setUserName(userName);
        userInfo.setToken(token);

        // sdk登录接口
        Connect.getInstance().login(activity, userInfo, QuickSDK.getInstance().getLoginNotifier());
    }

    public void loginFailed(Throwable e) {
        Log.e(tag, "login failed");
        SdkAdapter.printThrowableInfo(e);
        if (QuickSDK.getInstance().getLoginNotifier() != null)
            QuickSDK.getInstance().getLoginNotifier().onFailed(e.getMessage(), "");
    }

    public void loginFailed(String msg) {
        Log.e(tag, "login failed content：" + msg);

        if (QuickSDK.getInstance().getLoginNotifier() != null)
            QuickSDK.getInstance().getLoginNotifier().onFailed(msg == null ? "" : msg, "");
    }

    public void loginCanceled() {
        Log.d(tag, "login canceled");
        if (QuickSDK.getInstance().getLoginNotifier() != null)
            QuickSDK.getInstance().getLoginNotifier().onCancel();
    }

    /**
     * Builds the UserInfo the same way as loginSuccessed but reports through the switch-account
     * notifier.
     */
    public void switchAccountSuccessed(Activity activity, String uid, String userName, String token) {
        Log.d(tag, "switchAccount successed");

        userInfo = new UserInfo();
        userInfo.setUID(uid);
        userInfo.setUserName(userName);
        userInfo.setToken(token);

        // sdk登录接口
        Connect.getInstance().login(activity, userInfo, QuickSDK.getInstance().getSwitchAccountNotifier());
    }

    public void switchAccountFailed(String msg) {
        Log.e(tag, "switchAccount failed content：" + msg);

        if (QuickSDK.getInstance().getSwitchAccountNotifier() != null)
            QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(msg == null ? "" : msg, "");
    }

    public void switchAccountCanceled() {
        Log.d(tag, "switchAccount canceled");
        if (QuickSDK.getInstance().getSwitchAccountNotifier() != null)
            QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
    }

    /**
     * Clears userInfo so getUserInfo returns null after logout; isEnterGame is not touched here.
     */
    public void logoutSuccessed() {
        Log.d(tag, "logout successed");
        userInfo = null;

        if (QuickSDK.getInstance().getLogoutNotifier() != null)
            QuickSDK.getInstance().getLogoutNotifier().onSuccess();
    }

    /**
     * Like the other Throwable overloads, it passes getMessage() on even when it is null.
     */
    public void logoutFailed(Throwable e) {
        Log.e(tag, "logout failed");
        SdkAdapter.printThrowableInfo(e);
        if (QuickSDK.getInstance().getLogoutNotifier() != null)
            QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
    }

    public void logoutFailed(String msg) {
        Log.e(tag, "logout failed content：" + msg);

        if (QuickSDK.getInstance().getLogoutNotifier() != null)
            QuickSDK.getInstance().getLogoutNotifier().onFailed(msg == null ? "" : msg, "");
    }

    public void silenceLogin(Activity activity) {

    }

    /**
     * Holder class for the lazily created singleton, the same as in SdkAdapter.
     */
    private static class AdapterHolder {
        private static UserAdapter adapter = new UserAdapter();
    }
}
