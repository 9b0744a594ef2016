/*
 * Drives the resend countdown of a BaseActivity after a forgotten-password SMS code request. A
 * sent code starts the default countdown, Util.millisInFuture. A code already in flight restarts
 * the countdown from the number the server returns. Any failure shows msg and resets the timer.
 * The activity must be a BaseActivity, because each branch casts it.
 */
package com.zensatra.sdk.service;

import android.app.Activity;

import com.zensatra.sdk.activity.BaseActivity;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.utils.Util;

public class FpCodeSendCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;
	public final Activity activity;
	public FpCodeSendCallback(JZLoginService loginService, Object reference, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_SMS_CODE_SEND_SUCCESS == result) {
			Util.showToast(msg);
			((BaseActivity)activity).startTimer(Util.millisInFuture);
			Util.logD("验证码发送成功");
		} else if (RequestResult.JZYX_ACTION_RET_SMS_CODE_SENDING == result) {
			// Here msg must parse as a long, and it is scaled by 1000 before startTimer, so "45"
			// becomes 45000.
			Util.showToast(Util.getText("jzyx_sms_code_sending"));
			((BaseActivity)activity).startTimer(Long.parseLong(msg) * 1000);
			Util.logD("验证码发送中");
		}else {
			Util.showToast(msg);
			((BaseActivity)activity).resetTimer();
			Util.logD("验证码发送失败");
		}
	}

}
