/*
 * Dialog form of the phone-and-password login. It expects the common-login success result, since
 * the request goes through commonLogin. Success saves the session, dismisses the dialog and
 * finishes its owner activity when there is one. Failure shows msg and marks the phone number
 * together with msg.
 */
package com.zensatra.sdk.service;

import android.app.Dialog;

import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.Util;

public class PhonePwdLoginDialogCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Dialog dialog;
	public final String phoneNumber;
	public PhonePwdLoginDialogCallback(JZLoginService loginService, Object reference, Dialog dialog, String phoneNumber) {
		loginService.super(reference);
		this.loginService = loginService;
		this.dialog = dialog;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_COMMON_LOGIN_SUCCESS == result) {
			Util.logD("手机登录成功");
			loginService.saveUserInfo(msg, "login_phone_pwd_success");
			dialog.dismiss();
			loginService.finishDialogActivity(dialog);
		} else {
			Util.logD("手机登录失败");
			Util.showToast(msg);
			MarkHelper.getInstance().markLoginFail("sdk_login_fail", phoneNumber, msg);
		}
	}
	
}
