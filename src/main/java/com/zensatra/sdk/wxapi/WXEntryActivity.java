/*
 * Handles the callbacks WeChat sends back after a login request. Both onCreate and onNewIntent
 * build an IWXAPI with the SDK's WeChat app id and pass it the current intent, and that API then
 * calls onReq or onResp on this activity. onResp turns a successful SendAuth response into a
 * server login through JZLoginService. Any other error code is reported to the SDK's login
 * listener as a cancel, and the activity then finishes.
 */
package com.zensatra.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.utils.Util;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	
	private void initData() {
		// A new API object is created on every call, so a relaunch through onNewIntent gets a
		// fresh handler bound to the same app id.
		api = WXAPIFactory.createWXAPI(this,
				JZYXSDK.getInstance().getWxAppId());
		api.handleIntent(getIntent(), WXEntryActivity.this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	String orientation = JZYXSDK.getInstance().getOrientation(); 
		// Both branches run the same steps, so the orientation value does not change what happens
		// here.
		if("landscape".equals(orientation)) {
			super.onCreate(savedInstanceState);
			Util.logD("创建了onCreate");
			initData();
        }else{
        	super.onCreate(savedInstanceState);
        	Util.logD("创建了onCreate");
        	initData();
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// setIntent must come first, because initData reads getIntent; without it the first launch
    	// intent would be handled again.
    	setIntent(intent);
    	initData();
    }

	@Override
	public void onReq(BaseReq req) {
		Util.logD("发送成功onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Util.logD("这是微信登陆");
		onBackPressed();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only SendAuth responses start a login; other successful responses are only logged.
			if(resp instanceof SendAuth.Resp){
				SendAuth.Resp authResp = ((SendAuth.Resp)resp);
				//取得接口的code
				String code = authResp.code;
				//通过code获取授权信息
				JZLoginService loginService = new JZLoginService();
				Util.logD("weixin_state:"+authResp.state);
				// The WeChat authorization code goes to the login service with the channel string
				// "weixin", which finishes the login from there.
				loginService.wxLogin(WXEntryActivity.this, code,"weixin");
			}
			Util.logD("发送成功ERR_OK");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Util.logD("发送取消ERR_USER_CANCEL");
			// Cancel, denied and every other non-OK code all report JZYX_ACTION_RET_LOGIN_CANCEL
			// with the same cancel text.
			JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Util.logD("发送取消ERR_AUTH_DENIED");
			JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
			break;
		default:
			Util.logD("发送返回breakbreakbreak");
			JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
			break;
		}
		// Reached after every branch, so the activity never stays open after a response.
		finish();
	}
    
}
