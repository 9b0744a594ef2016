/*
 * Handles the account check that starts the activity form of the forgotten-password flow. On
 * success msg is parsed as an OpenApiAccountCheckBean. An account with phone_bind 0 gets a toast
 * and stays on the current screen. Any other value opens ForgetPwdCaptchaActivity with the masked
 * phone and the login code, then closes the current activity. Failures only show msg.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zensatra.sdk.activity.ForgetPwdCaptchaActivity;
import com.zensatra.sdk.core.RequestResult;
import com.google.gson.Gson;
import com.zensatra.sdk.model.OpenApiAccountCheckBean;
import com.zensatra.sdk.utils.Util;

public class ForgetCheckAccountCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;
	public final Activity activity;
	public final String loginCode;
	public ForgetCheckAccountCallback(JZLoginService loginService, Object reference, Activity activity, String loginCode) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
		this.loginCode = loginCode;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_FORGET_SUCCESS == result) {

			Util.logD("获取成功");
			Gson gson = new Gson();
			OpenApiAccountCheckBean bean = gson.fromJson(msg, OpenApiAccountCheckBean.class);

			// Only 0 counts as unbound; any other number, for example 1, continues to the captcha
			// step.
			if(bean.getResult().getPhone_bind() == 0){
				Util.showToast(Util.getText("jzyx_forget_can_not_op"));
			}else{
				Intent intent = new Intent(activity, ForgetPwdCaptchaActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("phoneNum", bean.getResult().getPhone_fuzzy());
				// loginCode comes from the constructor, that is the code given to
				// forgetCheckAccount, not from the reply.
				bundle.putString("loginCode", loginCode);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.finish();
			}
			
        }else{
        	Util.showToast(msg);
			Util.logD("获取失败");
        }
	}
}
