/*
 * Handles a one-tap login started by JZLoginService.oneLogin. A success, reported as a phone
 * registration success, goes to saveUserInfo. Any other result records a mark, shows msg and opens
 * PhoneInputActivity from the SDK context.
 */
package com.zensatra.sdk.service;

import android.content.Intent;

import com.zensatra.sdk.activity.PhoneInputActivity;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.Util;

public class OneLoginCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;

	public OneLoginCallback(JZLoginService loginService, Object reference, boolean recordLoadingRequest) {
		loginService.super(reference, recordLoadingRequest);
		this.loginService = loginService;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		// There is no hideLoading here, because oneLogin records no loading request and shows no
		// indicator.
		if(RequestResult.JZYX_ACTION_RET_PHONE_REGIST_SUCCESS == result){

			loginService.saveUserInfo(msg, "login_onelogin_success");

		}else{
			MarkHelper.getInstance().mark("login_onelogin_fail", msg);
			Util.showToast(msg);
			Intent intent = new Intent(JZYXSDK.getInstance().context, PhoneInputActivity.class);
			JZYXSDK.getInstance().context.startActivity(intent);
		}
	}

}
