/*
 * Handles a phone-plus-code login in activity form. Success saves the session through
 * saveUserInfo, tagged "login_phone_vcode_success", and closes the activity; failure shows msg.
 */
package com.zensatra.sdk.service;

import android.app.Activity;

import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.utils.Util;

public class PhoneLoginCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Activity activity;
	public PhoneLoginCallback(JZLoginService loginService, Object reference, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_PHONE_LOGIN_SUCCESS == result) {

			Util.logD("手机登录成功");
			loginService.saveUserInfo(msg, "login_phone_vcode_success");
			// The activity closes whether or not saveUserInfo stored anything.
			activity.finish();
			
		} else {

			Util.logD("登录失败");
			Util.showToast(msg);
		}
	}

}
