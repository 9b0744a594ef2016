/*
 * Updates a BaseActivity's resend countdown after an SMS code request and records success and
 * failure marks. A sent code starts the default Util.millisInFuture countdown. A code still in
 * flight restarts it from the server value. A failure shows msg and resets the timer. The activity
 * must be a BaseActivity, since each branch casts it.
 */
package com.zensatra.sdk.service;

import android.app.Activity;

import com.zensatra.sdk.activity.BaseActivity;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.Util;

public class SmsCodeSendCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;
	public final Activity activity;
	public SmsCodeSendCallback(JZLoginService loginService, Object reference, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_SMS_CODE_SEND_SUCCESS == result) {
			MarkHelper.getInstance().mark("sdk_send_vcode_success");
			Util.showToast(msg);
			((BaseActivity)activity).startTimer(Util.millisInFuture);
			Util.logD("验证码发送成功");
		} else if (RequestResult.JZYX_ACTION_RET_SMS_CODE_SENDING == result) {
			// msg is read as a long and scaled by 1000, so "60" gives 60000.
			Util.showToast(Util.getText("jzyx_sms_code_sending"));
			((BaseActivity)activity).startTimer(Long.parseLong(msg) * 1000);
			Util.logD("验证码发送中");
		}else {
			MarkHelper.getInstance().mark("sdk_send_vcode_fail");
			Util.showToast(msg);
			((BaseActivity)activity).resetTimer();
			Util.logD("验证码发送失败");
		}
	}

}
