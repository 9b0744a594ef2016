/*
 * Dialog form of the password change without the old password. A success reply supplies the toast
 * text through the rdesc of OpenApiAccountCheckBean and refreshes the stored session through
 * resetUserInfo. It then replaces the dialog with a UserCenterDialog on the SDK's current
 * activity. A failure shows msg and leaves the dialog as it is.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.app.Dialog;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.dialog.DialogNavigator;
import com.zensatra.sdk.dialog.UserCenterDialog;
import com.google.gson.Gson;
import com.zensatra.sdk.model.OpenApiAccountCheckBean;
import com.zensatra.sdk.utils.Util;

public class ModifyPasswordNotPwdDialogCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Dialog dialog;
	public ModifyPasswordNotPwdDialogCallback(JZLoginService loginService, Object reference, Dialog dialog) {
		loginService.super(reference);
		this.loginService = loginService;
		this.dialog = dialog;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_MODIFY_PASSWORD_SUCCESS == result) {
			Gson gson = new Gson();
			OpenApiAccountCheckBean bean = gson.fromJson(msg, OpenApiAccountCheckBean.class);

			Util.showToast(bean.getRdesc());
			loginService.resetUserInfo(msg, false);
			final Activity activity = JZYXSDK.getInstance().getContext();
			// Without a usable SDK activity the old dialog stays, even though the session was
			// already refreshed.
			if (SdkUi.isActivityUsable(activity)) {
				DialogNavigator.replace(dialog, new UserCenterDialog(activity));
			}
			
		} else {

			Util.showToast(msg);
			Util.logD("修改密码失败");
		}
	}
}
