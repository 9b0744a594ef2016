/*
 * Handles the callbacks WeChat sends back after a payment. onCreate builds an IWXAPI with the
 * recharge session's app id when it has one, and otherwise with the SDK default. onNewIntent
 * reuses that API with the new intent. onResp acts only on non-null responses of type 5: it first
 * offers the response to DialogRechargeSession, and only if the session declines does it report
 * the errCode to the SDK's recharge listener. Every path through onResp calls finish.
 */
package com.zensatra.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.zensatra.sdk.service.DialogRechargeSession;
import com.zensatra.sdk.utils.Util;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null app id from the recharge session takes precedence, so the callback is
        // verified against the same app that started the payment.
        String appId = DialogRechargeSession.wechatCallbackAppId();
        if(appId == null) {
            appId = JZYXSDK.getInstance().getWxAppId();
        }
        api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        // Unlike the login activity, this reuses the API object created in onCreate.
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// A null response, or one of any other type, only closes the activity.
		if(resp!= null && resp.getType() == 5) {
            // When the recharge session consumes the response, the SDK recharge listener is not
            // notified.
            if(DialogRechargeSession.onWechatResponse(resp)){
                finish();
                return;
            }

            Util.logD("onPayFinish, errCode=" + resp.errCode + ";openId="
                    + resp.openId + ";transaction=" + resp.transaction);

            // This is always true inside the outer check, so finish is called before the listener
            // runs; the callback below still executes.
            if (resp.getType() == 5) {
                finish();
            }

            OnResultListener rechargeResultListener = JZYXSDK.getInstance().getRechargeResultListener();
            // With no listener registered, the payment result is dropped silently.
            if(rechargeResultListener == null) {
                return;
            }
            // Case order does not affect matching: 0 means success, -2 cancel, and -4 or any other
            // code gives the same failure text. For example, errCode -3 falls to default and
            // reports JZYX_PAYRESULT_FAIL.
            switch (resp.errCode) {
                case 0:
                    // 支付成功
                    Util.logD("支付成功");
                    // The success payload is the SDK's current order number, not data from the
                    // WeChat response.
                    rechargeResultListener.onResult(Constants.JZYX_PAYRESULT_SUCCESS, JZYXSDK.getInstance().getOrderNo());
                    break;
                default:
                    // 支付失败
                    rechargeResultListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    Util.logD("savedInstanceState" + "发送返回breakbreakbreak");
                    break;
                case -2:
                    // 取消支付
                    Util.logD("取消支付");
                    rechargeResultListener.onResult(Constants.JZYX_PAYRESULT_CANCEL, Util.getText("jzyx_recharge_cancel"));
                    break;
                case -4:
                    rechargeResultListener.onResult(Constants.JZYX_PAYRESULT_FAIL, Util.getText("jzyx_recharge_info_exception"));
                    Util.logD("支付失败:ERR_AUTH_DENIEDERR_AUTH_DENIEDERR_AUTH_DENIED");
                    break;
            }
		}else{
            finish();
        }
	}
}
