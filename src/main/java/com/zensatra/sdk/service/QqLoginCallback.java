/*
 * Handles a QQ third-party login reply. Success saves the session, tagged "login_other_success",
 * and closes the activity. Failure only logs and shows msg, without notifying the login listener.
 */
package com.zensatra.sdk.service;

import android.app.Activity;

import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.utils.Util;

public class QqLoginCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Activity activity;
	public QqLoginCallback(JZLoginService loginService, Object reference, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_COMMON_LOGIN_SUCCESS == result) {
			Util.logD("登录成功");
			loginService.saveUserInfo(msg, "login_other_success");
			activity.finish();
		} else {
			Util.logD("登录失败");
			Util.showToast(msg);
		}
	}
	
}
