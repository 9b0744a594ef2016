/*
 * Handles the reply to a real-name identity binding shown in a dialog. On success it parses msg as
 * an OpenApiUserBean and shows the server's rdesc, in a MessageDiaLog for users under 18 or as a
 * toast otherwise. It then lets resetUserInfo store the session and continue the login, tells the
 * certification listener if one is set, and closes the dialog. Failures show msg and record a
 * mark.
 */
package com.zensatra.sdk.service;

import android.app.Dialog;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.dialog.MessageDiaLog;
import com.google.gson.Gson;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.model.OpenApiUserBean;
import com.zensatra.sdk.utils.Util;

public class IdCodeBindCallback extends JZLoginService.RequestCallback {
	
	public final JZLoginService loginService;
	public final Dialog dialog;
	public IdCodeBindCallback(JZLoginService loginService, Object reference, Dialog dialog) {
		loginService.super(reference);
		this.loginService = loginService;
		this.dialog = dialog;
	}

	@Override
	public void handleResult(RequestResult result, String msg) {
		Util.hideLoading();
		if (RequestResult.JZYX_ACTION_RET_BIND_IDCODE_SUCCESS == result) {
			// Any exception in the success path, such as a null result from the parse, ends in one
			// fixed toast, and the steps after the failing line, including dismiss, are skipped.
			try {
	        	MarkHelper.getInstance().mark("sdk_idcode_success");
				Gson gson = new Gson();
				OpenApiUserBean bean = gson.fromJson(msg, OpenApiUserBean.class);
				// An age of 17 takes the dialog path; 18 takes the toast path.
				if(bean.getResult().getInfo_age() < 18){
					MessageDiaLog messageDialog = new MessageDiaLog(dialog.getContext());
					messageDialog.setMessage(bean.getRdesc());
					messageDialog.show();
				}else{
					Util.showToast(bean.getRdesc());
				}
	            // true makes resetUserInfo either notify login success or show the identity dialog
	            // again while the id code is still blank.
	            loginService.resetUserInfo(msg,true);
	            OnResultListener certification = JZYXSDK.getInstance().getCertificationListener();
	            if (certification != null) {
	            	certification.onResult(Constants.JZYX_ACTION_RET_BIND_SUCCESS, msg);
	            }
				dialog.dismiss();
	        }catch (Exception ex)
			{
				Util.showToast("实名认证失败");
			}


			
        } else {
			Util.showToast(msg);
        	MarkHelper.getInstance().mark("sdk_idcode_fail", msg);
			Util.logD("实名认证失败");
        }
	}
}
