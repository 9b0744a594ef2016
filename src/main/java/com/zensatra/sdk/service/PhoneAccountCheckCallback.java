/*
 * Routes the user after a phone account check in activity form. On success it stores has_pwd and
 * opens PhoneLoginActivity when is_jz_account is 1, and PhoneRegActivity otherwise. Both get the
 * same fromFlag and phoneNumber extras, and the current activity closes. A failed check shows msg
 * and leaves the screen unchanged.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zensatra.sdk.activity.PhoneLoginActivity;
import com.zensatra.sdk.activity.PhoneRegActivity;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestResult;
import com.google.gson.Gson;
import com.zensatra.sdk.model.OpenApiPhoneCheckBean;
import com.zensatra.sdk.utils.Util;

public class PhoneAccountCheckCallback extends JZLoginService.RequestCallback {

	public final JZLoginService loginService;

	public final Activity activity;
	public final String fromFlag;
	public final String phoneNumber;

	public PhoneAccountCheckCallback(JZLoginService loginService, Object reference, Activity activity, String fromFlag, String phoneNumber) {
		loginService.super(reference);
		this.loginService = loginService;
		this.activity = activity;
		this.fromFlag = fromFlag;
		this.phoneNumber = phoneNumber;
	}

    @Override
    public void handleResult(RequestResult result, String msg) {
        Util.hideLoading();
        if (RequestResult.JZYX_ACTION_RET_PHONE_ACCOUNT_CHECK_SUCCESS == result) {

			Gson gson = new Gson();
			OpenApiPhoneCheckBean checkBean = gson.fromJson(msg, OpenApiPhoneCheckBean.class);
            Util.logD("检查手机帐号成功");
            JZYXSDK.getInstance().setHasPwd(checkBean.getResult().getHas_pwd());
			Intent intent;
			// Only exactly 1 means an existing account; 0 or any other value goes to registration.
			if (checkBean.getResult().getIs_jz_account() == 1) {
                Util.logD("检查手机帐号成功-已经注册");
				intent = new Intent(activity, PhoneLoginActivity.class);
				//将手机号传递到下一个Activity界面
				Bundle bundle = new Bundle();
				bundle.putString("fromFlag", fromFlag);
				bundle.putString("phoneNumber", phoneNumber);
				intent.putExtras(bundle);

			} else {
                Util.logD("检查手机帐号成功-未注册");
				Bundle bundle = new Bundle();
				intent = new Intent(activity, PhoneRegActivity.class);
				bundle.putString("fromFlag", fromFlag);
				bundle.putString("phoneNumber", phoneNumber);
				intent.putExtras(bundle);
			}

			// intent is assigned in both branches, and finish makes the new screen replace this
			// one.
			activity.startActivity(intent);
			activity.finish();

        } else {
            Util.logD("检查手机帐号失败");
            Util.showToast(msg);
        }
    }

}
