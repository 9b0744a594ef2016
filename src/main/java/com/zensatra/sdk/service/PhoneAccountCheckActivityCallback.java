/*
 * Handles a phone account check started from an activity through
 * phoneAccountCheckDialogFromActivity. On success it records has_pwd from the reply. It then shows
 * a PhoneVerifyLoginDialog for the checked number, flagged "select_phone_login", owned by the
 * given activity and set to close it. Failure shows msg.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.content.Context;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.dialog.PhoneVerifyLoginDialog;
import com.google.gson.Gson;
import com.zensatra.sdk.model.OpenApiPhoneCheckBean;
import com.zensatra.sdk.utils.Util;

public class PhoneAccountCheckActivityCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;
	public final Context context;
	public final String phoneNumber;
	public final Activity activity;

	public PhoneAccountCheckActivityCallback(JZLoginService loginService, Object reference, Context context, String phoneNumber, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.context = context;
		this.phoneNumber = phoneNumber;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_PHONE_ACCOUNT_CHECK_SUCCESS == result) {

			Gson gson = new Gson();
			OpenApiPhoneCheckBean checkBean = gson.fromJson(msg, OpenApiPhoneCheckBean.class);

			JZYXSDK.getInstance().setHasPwd(checkBean.getResult().getHas_pwd());

			PhoneVerifyLoginDialog phoneVerifyLoginDialog = new PhoneVerifyLoginDialog(context);
			phoneVerifyLoginDialog.setPhoneNumber(phoneNumber);
			// No dialog is replaced here. The reference was an activity, so the new dialog is
			// shown directly with its flag, close target and owner set.
			phoneVerifyLoginDialog.setFlag("select_phone_login");
			phoneVerifyLoginDialog.setCloseActivity(activity);
			phoneVerifyLoginDialog.setOwnerActivity(activity);
			phoneVerifyLoginDialog.show();

		} else {
			Util.logD("检查手机帐号失败");
			Util.showToast(msg);
		}
	}

}
