/*
 * Handles the game-skin reply that TokenCheckTask started. If that task's service is still current
 * and its activity usable, it marks the skin as loaded and sends the saved token and user id for
 * verification, passing the answer to TokenVerifyListener.
 */
package com.zensatra.sdk.service;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;

public class SkinLoadedTokenVerifier implements RequestListener {
    public final TokenCheckTask tokenCheckTask;
    /**
     * The same service that fetched the skin is reused for tokenVerify.
     */
    public final JZService jzService;

    public SkinLoadedTokenVerifier(TokenCheckTask tokenCheckTask, JZService jzService) {
        this.tokenCheckTask = tokenCheckTask;
        this.jzService = jzService;
    }

    @Override
    public void onResult(RequestResult result, String resultDesc) {
        // The skin result is not inspected; any reply moves on to verification once both checks
        // pass.
        if (!tokenCheckTask.loginService.isRequestCurrent()) {
            return;
        }
        if (!SdkUi.isActivityUsable(tokenCheckTask.activity)) {
            return;
        }
        JZYXSDK.getInstance().setGetSkin(true);
        jzService.tokenVerify(new TokenVerifyListener(this), tokenCheckTask.token, tokenCheckTask.userId);
    }
}
