/*
 * Handles the dialog reply of the phone-code login that can also register, through phoneLoginReg.
 * Success saves the session, dismisses the dialog and finishes its owner activity if there is one.
 * Failure records the phone number and msg in a login-fail mark and shows msg.
 */
package com.zensatra.sdk.service;

import android.app.Dialog;

import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.Util;

public class PhoneNewLoginCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Dialog dialog;
	public final String phoneNumber;
	public PhoneNewLoginCallback(JZLoginService loginService, Object reference, Dialog dialog, String phoneNumber) {
		loginService.super(reference);
		this.loginService = loginService;
		this.dialog = dialog;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_PHONE_LOGIN_SUCCESS == result) {

			Util.logD("手机登录成功");
			
			loginService.saveUserInfo(msg, "login_phone_vcode_success");
			dialog.dismiss();
			// finishDialogActivity only reads the dialog's owner activity, so it can run after
			// dismiss.
			loginService.finishDialogActivity(dialog);
			
		} else {

			Util.logD("登录失败");
			MarkHelper.getInstance().markLoginFail("sdk_login_fail", phoneNumber, msg);
			Util.showToast(msg);
		}
	}

}
