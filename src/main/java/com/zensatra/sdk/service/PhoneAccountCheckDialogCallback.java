/*
 * Dialog counterpart of the phone account check. A success reply is parsed as an
 * OpenApiPhoneCheckBean only to store has_pwd in the SDK. A PhoneVerifyLoginDialog for the checked
 * number then replaces the current dialog, whatever is_jz_account says. A failure shows msg. The
 * context passed in, not the dialog, becomes the new dialog's context.
 */
package com.zensatra.sdk.service;

import android.app.Dialog;
import android.content.Context;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.dialog.DialogNavigator;
import com.zensatra.sdk.dialog.PhoneVerifyLoginDialog;
import com.google.gson.Gson;
import com.zensatra.sdk.model.OpenApiPhoneCheckBean;
import com.zensatra.sdk.utils.Util;

public class PhoneAccountCheckDialogCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;
	public final Context context;
	public final String phoneNumber;
	public final Dialog dialog;

	public PhoneAccountCheckDialogCallback(JZLoginService loginService, Object reference, Context context, String phoneNumber, Dialog dialog) {
		loginService.super(reference);
		this.loginService = loginService;
		this.context = context;
		this.phoneNumber = phoneNumber;
		this.dialog = dialog;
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
			DialogNavigator.replace(dialog, phoneVerifyLoginDialog);

		} else {
			Util.logD("检查手机帐号失败");
			Util.showToast(msg);
		}
	}

}
