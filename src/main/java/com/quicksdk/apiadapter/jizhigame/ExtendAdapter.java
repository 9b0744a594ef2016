/*
 * Routes extended feature codes from the framework to JZYXSDK calls. isFunctionSupported says
 * which codes are claimed, and three entry points dispatch a code: one with parameters and a
 * callback, one with parameters only, and one that returns a string. Each entry point handles its
 * own subset of codes. Codes a given entry point does not list do nothing there, and callFunction
 * then returns "". The single instance is created on the first getInstance call.
 */
package com.quicksdk.apiadapter.jizhigame;

import android.app.Activity;
import android.util.Log;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.quicksdk.BaseCallBack;
import com.quicksdk.apiadapter.IExtendAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter {

	//1.User Centre
	private static final int OPEN_USER_CENTER = 102;
	private static final int JZ_BIND_CERTIFICATION = 105;

	//2.Other
	private static final int OPEN_SNS_LOGIN = 2000;
	private static final int GET_ID_CODE = 2001;
	private static final int IS_GUESTER = 2002;
	private static final int JZ_SHOW_CERTIFICATION = 2004;
	private static final int OPEN_SHARE_HELPER = 2005;
	private static final int OPEN_SERVICE_CENTER = 2006;
	private static final int OPEN_GUEST_LOGIN = 2007;
	private static final int SET_START_TYPE = 2008;
	private static final int OPEN_CUSTOM_CENTER = 2009;

	/**
	 * Holds the value ActivityAdapter.tag had when this instance was created and does not follow
	 * later changes.
	 */
	private String tag = ActivityAdapter.tag;   //log tag shared with ActivityAdapter

	private static class AdapterHolder {
		private static ExtendAdapter adapter = new ExtendAdapter();
	}

	public static ExtendAdapter getInstance() {
		return AdapterHolder.adapter;
	}

	/**
	 * Reports true for nine codes. OPEN_SHARE_HELPER, OPEN_SERVICE_CENTER and any unlisted code
	 * give false. A code reported true is not handled by every entry point: GET_ID_CODE,
	 * IS_GUESTER and OPEN_CUSTOM_CENTER act only in callFunction.
	 */
	@Override
	public boolean isFunctionSupported(int funcType) {
		Log.d(tag, "isFunctionSupported&&&&&&&&&&&&&&&&you use funcType===" + funcType);
		boolean ret = false;
		switch (funcType) {
			case OPEN_USER_CENTER:
			case JZ_BIND_CERTIFICATION:
			case OPEN_SNS_LOGIN:
			case GET_ID_CODE:
			case IS_GUESTER:
			case JZ_SHOW_CERTIFICATION:
			case OPEN_GUEST_LOGIN:
			case SET_START_TYPE:
			case OPEN_CUSTOM_CENTER:
				ret = true;
				break;
			case OPEN_SHARE_HELPER:
				ret = false;
				break;
			case OPEN_SERVICE_CENTER:
				ret = false;
				break;
		}
		return ret;
	}

	@Override
	public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBack, Object... params) {
		Log.d(tag, "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&&you use funcType===" + funcType);
		switch (funcType) {
			case OPEN_USER_CENTER:    //个人中心
			{
				JZYXSDK.getInstance().openUserCenter();
			}
			break;
			case OPEN_SNS_LOGIN:    //显示登录界面
			{
				// params[0] is turned into text and parsed, so Boolean.TRUE or "true" in any case
				// gives true, and anything else, including null, gives false. An empty params
				// array throws ArrayIndexOutOfBoundsException.
				Boolean isSwitchAccount = Boolean.valueOf(String.valueOf(params[0]));
				JZYXSDK.getInstance().openSNSLogin(isSwitchAccount);
			}
			break;
			case JZ_SHOW_CERTIFICATION:    //实名认证
			{
				JZYXSDK.getInstance().jzShowCertification();
			}
			break;
			case JZ_BIND_CERTIFICATION:
			{
				// The bind result goes on to the caller's callback as the real-name info it reads.
				JZYXSDK.getInstance().jzBindCertification(new OnResultListener() {
					@Override
					public void onResult(Constants action, String message) {
						try {
							// Expects a JSON message with a "result" object. Missing userid or
							// info_age fall back to "" and 0 through opt. A missing result object
							// or non-JSON text throws JSONException and is reported through
							// onFailed with the exception message.
							JSONObject user = new JSONObject(message).getJSONObject("result");
							JSONObject info = new JSONObject();
							info.put("uid", user.optString("userid"));
							info.put("age", user.optInt("info_age"));
							// realName, resumeGame and other are fixed values and are not read
							// from the message.
							info.put("realName", true);
							info.put("resumeGame", true);
							info.put("other", "");
							callBack.onSuccess(info);
						} catch (JSONException e) {
							callBack.onFailed(e.getMessage());
						}
					}
				});
			}
			break;
			case OPEN_GUEST_LOGIN:    //游客登录
			{
				// Parses params[0] the same way as the login flag above.
				Log.d(tag, "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&& OPEN_GUEST_LOGIN===" + Boolean.valueOf(String.valueOf(params[0])));
				JZYXSDK.getInstance().openGuestLogin(Boolean.valueOf(String.valueOf(params[0])));
			}
			break;
			case SET_START_TYPE:    //设置CP启动类型
			{
				Log.d(tag, "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&& SET_START_TYPE===" + params[0]);
				// The cast needs params[0] to be a String or null; any other type throws
				// ClassCastException.
				JZYXSDK.getInstance().setStartType((String) params[0]);
			}
			break;
			default: {
				//无操作
			}
			break;
		}
	}

	/**
	 * Same routing as the callback variant, but JZ_BIND_CERTIFICATION reports no result here.
	 */
	public void callFunctionWithParams(Activity activity, int funcType, Object... params) {
		Log.d(tag, "callFunctionWithParams&&&&&&&&&&&&&&&&you use funcType===" + funcType);
		switch (funcType) {
			case OPEN_USER_CENTER:    //个人中心
			{
				JZYXSDK.getInstance().openUserCenter();
			}
			break;
			case OPEN_SNS_LOGIN:    //显示登录界面
			{
				Boolean isSwitchAccount = Boolean.valueOf(String.valueOf(params[0]));
				JZYXSDK.getInstance().openSNSLogin(isSwitchAccount);
			}
			break;
			case JZ_SHOW_CERTIFICATION:    //实名认证
			{
				JZYXSDK.getInstance().jzShowCertification();
			}
			break;
			case JZ_BIND_CERTIFICATION:
			{
				JZYXSDK.getInstance().jzBindCertification();
			}
			break;
			case OPEN_GUEST_LOGIN:    //游客登录
			{
				Log.d(tag, "callFunctionWithParams&&&&&&&&&&&&&&&& OPEN_GUEST_LOGIN===" + Boolean.valueOf(String.valueOf(params[0])));
				JZYXSDK.getInstance().openGuestLogin(Boolean.valueOf(String.valueOf(params[0])));
			}
			break;
			case SET_START_TYPE:    //设置CP启动类型
			{
				Log.d(tag, "callFunctionWithParams&&&&&&&&&&&&&&&& SET_START_TYPE===" + params[0]);
				JZYXSDK.getInstance().setStartType((String) params[0]);
			}
			break;
			default: {
				//无操作
			}
			break;
		}
	}

	@Override
	public String callFunction(Activity activity, int funcType) {
		Log.d(tag, "callFunction&&&&&&&&&&&&&&&&you use funcType===" + funcType);
		// 直接获取返回结果
		String ret = "";
		switch (funcType) {
			case OPEN_USER_CENTER:    //个人中心
			{
				JZYXSDK.getInstance().openUserCenter();
			}
			break;
			case GET_ID_CODE:    //获取idcode
			{
				ret = JZYXSDK.getInstance().getIdCode();
			}
			break;
			case IS_GUESTER:    //判断是否为游客
			{
				ret = JZYXSDK.getInstance().isGuester() + "";
			}
			break;
			case JZ_SHOW_CERTIFICATION:    //实名认证
			{
				JZYXSDK.getInstance().jzShowCertification();
			}
			break;
			case JZ_BIND_CERTIFICATION:
			{
				JZYXSDK.getInstance().jzBindCertification();
			}
			break;
			case OPEN_CUSTOM_CENTER: {
				JZYXSDK.getInstance().openCustomCenter();
			}
			break;
			default: {
			}
			break;
		}
		return ret;
	}
}
