/*
 * Dialog form of the password change. A success refreshes the session through resetUserInfo and
 * swaps the current dialog for a UserCenterDialog. A failure shows msg.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.app.Dialog;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.dialog.DialogNavigator;
import com.zensatra.sdk.dialog.UserCenterDialog;
import com.zensatra.sdk.utils.Util;

public class ModifyPasswordDialogCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Dialog dialog;
	public ModifyPasswordDialogCallback(JZLoginService loginService, Object reference, Dialog dialog) {
		loginService.super(reference);
		this.loginService = loginService;
		this.dialog = dialog;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_MODIFY_PASSWORD_SUCCESS == result) {

			Util.showToast("修改密码成功");
			loginService.resetUserInfo(msg, false);
			// The user center is built on the SDK's current activity, not on the dialog's context.
			// If that activity is not usable, the old dialog stays open after the toast.
			final Activity activity = JZYXSDK.getInstance().getContext();
			if (SdkUi.isActivityUsable(activity)) {
				DialogNavigator.replace(dialog, new UserCenterDialog(activity));
			}
			
		} else {
			Util.showToast(msg);
			Util.logD("修改密码失败");
		}
	}
}
