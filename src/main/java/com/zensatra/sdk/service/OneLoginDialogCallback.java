/*
 * Dialog-flow version of the one-tap login reply. On success the session is saved, and
 * OneLoginHelper is registered again with logging off, the request timeouts set here and the SDK's
 * one-login app id. Otherwise the failure is marked, msg is shown and a PhoneInputDialog opens on
 * the activity.
 */
package com.zensatra.sdk.service;

import android.app.Activity;

import com.geetest.onelogin.OneLoginHelper;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.dialog.PhoneInputDialog;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.Util;

public class OneLoginDialogCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;
	public final Activity activity;

	public OneLoginDialogCallback(JZLoginService loginService, Object reference, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if(RequestResult.JZYX_ACTION_RET_PHONE_REGIST_SUCCESS == result){

			loginService.saveUserInfo(msg, "login_onelogin_success");
			// Registration runs after saveUserInfo, so it happens whether or not a session was
			// stored.
			OneLoginHelper.with().setLogEnable(false).setRequestTimeout(1500, 2100).register(JZYXSDK.getInstance().getOneLoginAppId());

		}else{
			MarkHelper.getInstance().mark("login_onelogin_fail", msg);
			Util.showToast(msg);
			new PhoneInputDialog(activity).show();
		}

	}

}
