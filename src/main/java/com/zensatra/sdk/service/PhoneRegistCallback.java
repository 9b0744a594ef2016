/*
 * Handles the reply to a phone registration that also logs the user in. Success saves the session
 * through saveUserInfo with the same "login_common_success" tag as an account login, then closes
 * the activity. Failure records the phone number and msg in a login-fail mark and shows msg.
 */
package com.zensatra.sdk.service;

import android.app.Activity;

import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.Util;

public class PhoneRegistCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Activity activity;
	public final String phoneNumber;

	public PhoneRegistCallback(JZLoginService loginService, Object reference, Activity activity, String phoneNumber) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

    @Override
    public void handleResult(RequestResult result, String msg) {
        Util.hideLoading();
        if (RequestResult.JZYX_ACTION_RET_PHONE_REGIST_SUCCESS == result) {
            Util.logD("手机注册并登录成功");
            loginService.saveUserInfo(msg, "login_common_success");
			activity.finish();
        } else {
            Util.logD("手机注册并登录失败");
			MarkHelper.getInstance().markLoginFail("sdk_login_fail", phoneNumber, msg);
			Util.showToast(msg);

        }
    }
}
