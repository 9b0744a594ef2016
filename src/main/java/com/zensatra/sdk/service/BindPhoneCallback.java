/*
 * Handles the reply to a phone-binding request started by JZLoginService.commonAccountBindPhone.
 * On success it shows a toast and stores a masked copy of the bound number. It then lets
 * resetUserInfo refresh the session from the response without announcing a login, opens
 * UserCenterInfoActivity with that masked number under "telphone_set", and closes the current
 * activity. Any other result only shows msg as a toast.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zensatra.sdk.activity.UserCenterInfoActivity;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.utils.Util;

public class BindPhoneCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final String phoneNumber;
	/**
	 * This field hides the activity field of RequestCallback. handleResult starts from and
	 * finishes this one, while the base class checks the activity it resolved from the reference.
	 */
	public final Activity activity;

	public BindPhoneCallback(JZLoginService loginService, Object reference, String phoneNumber, Activity activity) {
		loginService.super(reference);
		this.loginService = loginService;
		this.phoneNumber = phoneNumber;
		this.activity = activity;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_PHONE_BIND_SUCCESS == result) {
			Util.logD("绑定成功");
			Util.showToast("绑定成功");
			String phoneStrExt = Util.fuzzyPhoneNum(this.phoneNumber);
			// The masked number is set first. resetUserInfo then overwrites it with the server's
			// telphone_set when the response has rcode 0 and a result; otherwise this value stays.
			JZUser.setPhoneExt(phoneStrExt);
			// Passing false stops resetUserInfo from notifying the login listener or showing the
			// identity dialog.
			loginService.resetUserInfo(msg, false);
			Intent intent = new Intent(activity, UserCenterInfoActivity.class);
			Bundle bundle = new Bundle();
			// The extra carries the locally masked number, not the value resetUserInfo may have
			// stored from the server.
			bundle.putString("telphone_set", phoneStrExt);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.finish();
			
        } else {
			Util.showToast(msg);
			Util.logD("绑定失败");
        }
	}

}
