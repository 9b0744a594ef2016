/*
 * Handles the reply to an account-and-password login. A success reply goes to saveUserInfo, tagged
 * "login_common_success", and the activity is closed. Any other result shows msg and reports a
 * login failure to the registered login listener through notifyLoginResult.
 */
package com.zensatra.sdk.service;

import android.app.Activity;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.utils.Util;

public class CommonLoginCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Activity activity;

	public CommonLoginCallback(JZLoginService loginService, Object reference, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_COMMON_LOGIN_SUCCESS == result) {
			Util.logD("普通登录成功："+msg);
			loginService.saveUserInfo(msg, "login_common_success");
			// finish runs whatever saveUserInfo did with the response.
			activity.finish();
		} else {
			Util.logD("普通登录失败");
			Util.showToast(msg);
			loginService.notifyLoginResult(Constants.JZYX_ACTION_RET_LOGIN_FAIL, msg);
		}
	}
}
