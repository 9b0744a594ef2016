/*
 * Dialog form of the password-reset reply. msg is always shown as a toast. A success is marked,
 * and the current dialog is replaced by a PhonePwdLoginDialog prefilled with the phone number
 * given to the constructor. A failure is marked together with msg.
 */
package com.zensatra.sdk.service;

import android.app.Dialog;
import android.content.Context;

import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.dialog.DialogNavigator;
import com.zensatra.sdk.dialog.PhonePwdLoginDialog;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.Util;

public class FpResetPasswordDialogCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Context context;
	public final String phoneNumber;
	public final Dialog dialog;
	public FpResetPasswordDialogCallback(JZLoginService loginService, Object reference, Context context, String phoneNumber, Dialog dialog) {
		loginService.super(reference);
		this.loginService = loginService;
		this.context = context;
		this.phoneNumber = phoneNumber;
		this.dialog = dialog;
	}

    @Override
    public void handleResult(RequestResult result, String msg) {

		Util.hideLoading();
		Util.showToast(msg);

        if (RequestResult.JZYX_ACTION_RET_RESET_PASSWORD_SUCCESS == result) {
			MarkHelper.getInstance().mark("sdk_forget_reset_success");
			PhonePwdLoginDialog phonePwdLoginDialog = new PhonePwdLoginDialog(context);
			phonePwdLoginDialog.setPhoneNumber(phoneNumber);
			// The owner activity is carried over only when it is present, the same way the other
			// dialog callbacks hand over ownership before DialogNavigator.replace.
			if (dialog.getOwnerActivity() != null) {
				phonePwdLoginDialog.setOwnerActivity(dialog.getOwnerActivity());
			}
			DialogNavigator.replace(dialog, phonePwdLoginDialog);
        } else {
            Util.logD("重置密码失败");
			MarkHelper.getInstance().mark("sdk_forget_reset_fail", msg);
        }
    }
}
