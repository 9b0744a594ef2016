/*
 * Dialog version of the forgotten-password SMS code callback. It casts the dialog to BaseJZDialog
 * and starts, restarts or resets its countdown in the same way FpCodeSendCallback does for
 * activities. It also records success and failure marks through MarkHelper.
 * JZLoginService.fpCodeSendDialog builds it without showing a loading indicator.
 */
package com.zensatra.sdk.service;

import android.app.Dialog;

import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.dialog.BaseJZDialog;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.Util;

public class FpCodeSendDialogCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;
	public final Dialog dialog;
	/**
	 * fpCodeSendDialog passes recordLoadingRequest false, so the loading id is -1.
	 */
	public FpCodeSendDialogCallback(final JZLoginService loginService, Object reference,boolean recordLoadingRequest, Dialog dialog) {
		loginService.super(reference, recordLoadingRequest);
		this.loginService = loginService;
		this.dialog = dialog;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_SMS_CODE_SEND_SUCCESS == result) {
			Util.showToast(msg);
			((BaseJZDialog)dialog).startTimer(Util.millisInFuture);

			MarkHelper.getInstance().mark("sdk_forget_vcode_success");
			Util.logD("验证码发送成功");
		} else if (RequestResult.JZYX_ACTION_RET_SMS_CODE_SENDING == result) {
			// msg is parsed as a long and multiplied by 1000, so a reply of "30" restarts the
			// timer at 30000; a non-numeric msg cannot be parsed.
			Util.showToast(Util.getText("jzyx_sms_code_sending"));
			((BaseJZDialog)dialog).startTimer(Long.parseLong(msg) * 1000);
			Util.logD("验证码发送中");
		}else {
			Util.showToast(msg);
			((BaseJZDialog)dialog).resetTimer();

			// The failure mark carries msg, so the reason is recorded with the event.
			MarkHelper.getInstance().mark("sdk_forget_vcode_fail",msg);
			Util.logD("验证码发送失败");
		}
	}

}
