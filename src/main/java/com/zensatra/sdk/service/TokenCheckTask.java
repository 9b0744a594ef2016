/*
 * Runnable that loginOnMain schedules when a stored token and user id are present and not expired.
 * It keeps those values together with the activity, manager and service for the listeners down the
 * chain.
 */
package com.zensatra.sdk.service;

import android.app.Activity;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.utils.Util;

public class TokenCheckTask implements Runnable {
    public final JZLoginManager loginManager;
    public final Activity activity;
    public final JZLoginService loginService;
    public final String token;
    public final String userId;

    public TokenCheckTask(JZLoginManager loginManager, Activity activity, JZLoginService loginService, String token, String userId) {
        this.loginManager = loginManager;
        this.activity = activity;
        this.loginService = loginService;
        this.token = token;
        this.userId = userId;
    }

    @Override
    public void run() {

        Util.logD("token无过期");
        // This loading indicator is hidden by TokenVerifyListener once the verify reply passes its
        // checks.
        Util.showLoading(activity);
        JZService js = new JZService();
        js.getGameSkin(JZYXSDK.getInstance().getGameId(), JZYXSDK.getInstance().getAppPackageChannelId(), new SkinLoadedTokenVerifier(this, js));
    }
}
