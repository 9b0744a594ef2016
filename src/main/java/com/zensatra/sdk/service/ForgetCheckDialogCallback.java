/*
 * Dialog counterpart of the forgotten-password account check. A success reply is parsed as an
 * OpenApiAccountCheckBean. With phone_bind 0 the user sees a toast and the current dialog stays.
 * Otherwise a ForgetPwdDialog carrying the masked phone and the login code replaces the current
 * dialog through DialogNavigator. Failures show msg.
 */
package com.zensatra.sdk.service;

import android.app.Dialog;
import android.content.Context;

import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.dialog.DialogNavigator;
import com.zensatra.sdk.dialog.ForgetPwdDialog;
import com.google.gson.Gson;
import com.zensatra.sdk.model.OpenApiAccountCheckBean;
import com.zensatra.sdk.utils.Util;

public class ForgetCheckDialogCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;
	public final Context context;
	public final String loginCode;
	/**
	 * This is the dialog being replaced. It hides the dialog field of RequestCallback, which the
	 * base constructor fills from the reference instead.
	 */
	public final Dialog dialog;
	public ForgetCheckDialogCallback(JZLoginService loginService, Object reference, Context context, String loginCode, Dialog dialog) {
		loginService.super(reference);
		this.loginService = loginService;
		this.context = context;
		this.loginCode = loginCode;
		this.dialog = dialog;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_FORGET_SUCCESS == result) {

			Util.logD("获取成功");
			Gson gson = new Gson();
			OpenApiAccountCheckBean bean = gson.fromJson(msg, OpenApiAccountCheckBean.class);

			if(bean.getResult().getPhone_bind() == 0){
				Util.showToast(Util.getText("jzyx_forget_can_not_op"));
			}else{
				ForgetPwdDialog forgetPwdDialog = new ForgetPwdDialog(context);
				forgetPwdDialog.setPhoneNumber(bean.getResult().getPhone_fuzzy());
				forgetPwdDialog.setLoginCode(loginCode);
				// The owner activity is copied only when the old dialog has one, so code that
				// reads getOwnerActivity, such as JZLoginService.finishDialogActivity, sees the
				// same activity on the new dialog.
				if (dialog.getOwnerActivity() != null) {
					forgetPwdDialog.setOwnerActivity(dialog.getOwnerActivity());
				}
				DialogNavigator.replace(dialog, forgetPwdDialog);
			}
			
        }else{
        	Util.showToast(msg);
			Util.logD("获取失败");
        }
	}
}
