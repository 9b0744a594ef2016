/*
 * Dialog form of the SMS code reply. The dialog must be a BaseJZDialog. Its countdown starts with
 * Util.millisInFuture on success, restarts from the server value while a code is still being sent,
 * and resets on failure. Success and failure are marked through MarkHelper.
 */
package com.zensatra.sdk.service;

import android.app.Dialog;

import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.dialog.BaseJZDialog;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.Util;

public class SmsCodeSendDialogCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;
	public final Dialog dialog;
	
	public SmsCodeSendDialogCallback(JZLoginService loginService, Object reference, Dialog dialog) {
		loginService.super(reference);
		this.loginService = loginService;
		this.dialog = dialog;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_SMS_CODE_SEND_SUCCESS == result) {
			MarkHelper.getInstance().mark("sdk_send_vcode_success");
			Util.showToast(msg);
			((BaseJZDialog)dialog).startTimer(Util.millisInFuture);
			Util.logD("验证码发送成功");
		} else if (RequestResult.JZYX_ACTION_RET_SMS_CODE_SENDING == result) {
			// msg must parse as a long; for "15" the timer restarts at 15000.
			Util.showToast(Util.getText("jzyx_sms_code_sending"));
			((BaseJZDialog)dialog).startTimer(Long.parseLong(msg) * 1000);
			Util.logD("验证码发送中");
		}else {
			MarkHelper.getInstance().mark("sdk_send_vcode_fail");
			Util.showToast(msg);
			((BaseJZDialog)dialog).resetTimer();
			Util.logD("验证码发送失败");
		}
	}

}
