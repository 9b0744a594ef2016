/*
 * Handles a phone-number-and-password login in activity form. It checks for the common-login
 * success result, because JZLoginService sends this login through commonLogin. Success goes to
 * saveUserInfo, tagged "login_phone_pwd_success", and the activity closes. Failure shows msg and
 * records a login-fail mark with the phone number.
 */
package com.zensatra.sdk.service;

import android.app.Activity;

import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.Util;

public class PhonePwdLoginCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Activity activity;
	public final String phoneNumber;
	public PhonePwdLoginCallback(JZLoginService loginService, Object reference, Activity activity, String phoneNumber) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_COMMON_LOGIN_SUCCESS == result) {
			Util.logD("手机登录成功");
			loginService.saveUserInfo(msg, "login_phone_pwd_success");
			activity.finish();
		} else {
			Util.logD("手机登录失败");
			Util.showToast(msg);
			MarkHelper.getInstance().markLoginFail("sdk_login_fail", phoneNumber, msg);
		}
	}
	
}
