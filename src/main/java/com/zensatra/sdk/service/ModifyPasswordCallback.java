/*
 * Handles a password change made with the old password, in activity form. On success it shows a
 * fixed toast and lets resetUserInfo refresh the stored session from msg without a login notice.
 * It then opens UserCenterInfoActivity and closes the current activity. Otherwise msg is shown.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.content.Intent;

import com.zensatra.sdk.activity.UserCenterInfoActivity;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.utils.Util;

public class ModifyPasswordCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Activity activity;
	public ModifyPasswordCallback(JZLoginService loginService, Object reference, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {

		// Each branch clears loading itself, before anything else is shown.
		if (RequestResult.JZYX_ACTION_RET_MODIFY_PASSWORD_SUCCESS == result) {

			Util.hideLoading();
			Util.showToast("修改密码成功");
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
