/*
 * Handles the reply to a forgotten-password reset in activity form. The server message is shown
 * whatever the outcome. On success the user is sent to CommonLoginActivity and the current
 * activity closes; otherwise only a log line is written.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.content.Intent;

import com.zensatra.sdk.activity.CommonLoginActivity;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.utils.Util;

public class FpResetPasswordCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Activity activity;

	public FpResetPasswordCallback(JZLoginService loginService, Object reference, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
	}

    @Override
    public void handleResult(RequestResult result, String msg) {

		Util.hideLoading();
		// The toast comes before the branch, so both success and failure replies reach the user as
		// msg.
		Util.showToast(msg);

        if (RequestResult.JZYX_ACTION_RET_RESET_PASSWORD_SUCCESS == result) {
            Util.logD("重置密码成功");
			Intent intent = new Intent(activity, CommonLoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
        } else {
            Util.logD("重置密码失败");
        }
    }
}
