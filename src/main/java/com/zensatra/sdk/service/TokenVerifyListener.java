/*
 * Final step of the stored-token check: handles the verify reply, reaching the original task
 * through its verifier, and either saves the returned user info or falls back to the login window.
 */
package com.zensatra.sdk.service;

import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.utils.Util;

public class TokenVerifyListener implements RequestListener {
    public final SkinLoadedTokenVerifier verifier;

    public TokenVerifyListener(SkinLoadedTokenVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public void onResult(RequestResult result, String resultDesc) {
        // Same stale-request and unusable-activity checks as SkinLoadedTokenVerifier, applied
        // before the loading indicator is hidden.
        if (!verifier.tokenCheckTask.loginService.isRequestCurrent()) {
            return;
        }
        if (!SdkUi.isActivityUsable(verifier.tokenCheckTask.activity)) {
            return;
        }

        Util.hideLoading();
        // A success reply with well-formed JSON saves the user info tagged "sdk_token_success". A
        // success reply with a malformed body, and every other result, calls openLogin so the user
        // signs in again.
        if (RequestResult.JZYX_ACTION_RET_TOKEN_VERIFY_SUCCESS == result) {//token校验成功
            Util.logD("Token校验成功");
            if (Util.isGoodJson(resultDesc)) {
                verifier.tokenCheckTask.loginService.saveUserInfo(resultDesc, "sdk_token_success");
            } else {
                Util.logD("Token校验-格式-失败");
                verifier.tokenCheckTask.loginManager.openLogin(verifier.tokenCheckTask.activity);
            }
        } else {//token校验失败，重新登录
            Util.logD("Token校验失败");
            verifier.tokenCheckTask.loginManager.openLogin(verifier.tokenCheckTask.activity);
        }
    }
}
