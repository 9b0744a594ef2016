/*
 * Handles a password change that skips the old-password check, in activity form. On success msg is
 * parsed as an OpenApiAccountCheckBean only to show its rdesc. The raw msg then goes to
 * resetUserInfo to refresh the session, and the user center activity replaces the current one.
 * Failures show msg.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.content.Intent;

import com.zensatra.sdk.activity.UserCenterInfoActivity;
import com.zensatra.sdk.core.RequestResult;
import com.google.gson.Gson;
import com.zensatra.sdk.model.OpenApiAccountCheckBean;
import com.zensatra.sdk.utils.Util;

public class ModifyPasswordNotPwdCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Activity activity;
	public ModifyPasswordNotPwdCallback(JZLoginService loginService, Object reference, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {

		if (RequestResult.JZYX_ACTION_RET_MODIFY_PASSWORD_SUCCESS == result) {

			Util.hideLoading();

			Gson gson = new Gson();
			OpenApiAccountCheckBean bean = gson.fromJson(msg, OpenApiAccountCheckBean.class);

			Util.showToast(bean.getRdesc());
			// resetUserInfo parses msg again as an OpenApiUserBean and stores only when that parse
			// has rcode 0 and a result.
			loginService.resetUserInfo(msg, false);
			Intent intent = new Intent(activity, UserCenterInfoActivity.class);
			activity.startActivity(intent);
			activity.finish();
			
		} else {
			Util.hideLoading();
			Util.showToast(msg);
			Util.logD("修改密码失败");
		}
	}
}
