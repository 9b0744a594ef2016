/*
 * Handles a TapTap login reply. Success saves the session, tagged "login_other_success", and
 * closes the activity. Failure shows msg and notifies the login listener of the failure. It never
 * clears the loading indicator itself, which matches tapLogin, since that method shows no
 * indicator and records no request.
 */
package com.zensatra.sdk.service;

import android.app.Activity;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.utils.Util;

public class TapLoginCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Activity activity;
	public TapLoginCallback(JZLoginService loginService, Object reference, boolean recordLoadingRequest, Activity activity) {
		loginService.super(reference, recordLoadingRequest);
		this.loginService = loginService;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		if (RequestResult.JZYX_ACTION_RET_COMMON_LOGIN_SUCCESS == result) {
			Util.logD("登录成功");
			loginService.saveUserInfo(msg, "login_other_success");
			activity.finish();
		} else {
			Util.logD("登录失败");
			Util.showToast(msg);
			loginService.notifyLoginResult(Constants.JZYX_ACTION_RET_LOGIN_FAIL, msg);
		}
	}
}
