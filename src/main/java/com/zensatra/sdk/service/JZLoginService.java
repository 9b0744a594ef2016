/*
 * Starts the SDK's login, registration, password and phone-check requests and turns successful
 * login replies into a stored session. Each public entry point may show a loading indicator,
 * builds a RequestCallback subclass bound to this service and to a reference Dialog or Context,
 * and hands it to JZService. When the reply arrives, RequestCallback.onResult moves to the main
 * thread and calls handleResult only if the request is still current. That means its generation
 * was not invalidated, its host activity is usable and is still the SDK's context, and any given
 * dialog is still on screen in the same window. Login callbacks then call saveUserInfo and account
 * changes call resetUserInfo; both write the user into JZUser, JZStoreToken and JZAccountStore.
 */
package com.zensatra.sdk.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.View;

import com.google.gson.Gson;
import com.zensatra.sdk.common.JZAccountStore;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.OnResultListener;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.dialog.BindIdentityDialog;
import com.zensatra.sdk.lib.JZStoreToken;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.model.OpenApiUserBean;
import com.zensatra.sdk.utils.Util;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class JZLoginService {

	/**
	 * Shared counter of request generations. Each service records the value when it is built, and
	 * invalidateRequests bumps it. Every service built earlier then stops counting as current, and
	 * its later replies are dropped.
	 */
	private static final AtomicLong requestGeneration = new AtomicLong();

	private final JZService service;
	/**
	 * Read once at construction, so a listener registered later is not seen by this instance.
	 */
	private final OnResultListener loginListener;
	/**
	 * Generation captured at construction and compared in isRequestCurrent.
	 */
	private final long generation;
	/**
	 * The SDK context when this service was built. Requests stay current only while this same
	 * activity is usable and is still the SDK's context. wxLogin and oneLogin also use it as the
	 * callback reference.
	 */
	private final Activity requestHost;

	public JZLoginService() {
		this.service = new JZService();
		this.loginListener = JZYXSDK.getInstance().getLoginResultListener();
		this.generation = requestGeneration.get();
		this.requestHost = JZYXSDK.getInstance().getContext();
	}

	/**
	 * Finishes the dialog's owner activity only when the dialog and its owner both exist and the
	 * owner is not already finishing; a null or ownerless dialog is a no-op.
	 */
	final void finishDialogActivity(Dialog dialog) {
		if (dialog != null && dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isFinishing()) {
			dialog.getOwnerActivity().finish();
		}
	}

	/**
	 * Makes the pending replies of every existing service stale. Services constructed afterwards
	 * read the new value and are current again.
	 */
	public static void invalidateRequests() {
		requestGeneration.incrementAndGet();
	}

	/**
	 * The result is dropped without a call when the request is stale or no listener was
	 * registered.
	 */
	final void notifyLoginResult(Constants action, String msg) {
		if (isRequestCurrent() && loginListener != null) {
			loginListener.onResult(action, msg);
		}
	}

	// 自定义请求回调
	public abstract class RequestCallback implements RequestListener {

		/**
		 * Base for the reply handlers in this package. requestId comes from Util.loadingRequestId,
		 * or is -1 when the caller opts out of recording. It is passed to
		 * Util.hideLoading(requestId) whenever a reply is dropped.
		 */
		public final long requestId;
		public final Dialog dialog;
		public final Activity activity;
		/**
		 * Window token of the dialog's decor view at construction, or null when there is no dialog
		 * or window. A different token at reply time causes the reply to be dropped.
		 */
		public final IBinder windowToken;

		public RequestCallback(Object reference) {
			// A loading request is recorded by default.
			this(reference, true);
		}

		public RequestCallback(Object reference, boolean recordLoadingRequest) {
			// reference must be a Dialog or a Context, since anything that is not a dialog is cast
			// to Context. The activity is resolved by SdkUi.findActivity from the dialog's
			// context, or from that Context.
			this.requestId = recordLoadingRequest ? Util.loadingRequestId() : -1L;
			this.dialog = reference instanceof Dialog ? (Dialog) reference : null;
			this.activity = SdkUi.findActivity(dialog != null ? dialog.getContext() : (Context) reference);
			this.windowToken = dialog != null && dialog.getWindow() != null
					? dialog.getWindow().getDecorView().getWindowToken() : null;
		}

		@Override
		public final void onResult(final RequestResult result, final String msg) {
			// The checks and handleResult run in a Runnable given to SdkUi.runOnMain, so they see
			// the UI state at reply time rather than at request time.
			SdkUi.runOnMain(new Runnable() {
				@Override
				public void run() {
					// This is computed first but only used after the dialog checks, which can end
					// the reply on their own.
					boolean requestCurrent = isRequestCurrent()
							&& SdkUi.isActivityUsable(activity);
					if (dialog != null) {
						// A dialog that was dismissed, lost its window, or has a decor view that
						// is not VISIBLE drops the reply and only clears this request's loading
						// indicator.
						if (!dialog.isShowing() || dialog.getWindow() == null
								|| dialog.getWindow().getDecorView().getVisibility() != View.VISIBLE) {
							Util.hideLoading(requestId);
							return;
						}
						// getWindow cannot be null here, because the previous check returned in
						// that case.
						if (windowToken != null && dialog.getWindow().getDecorView().getWindowToken() != windowToken) {
							Util.hideLoading(requestId);
							return;
						}
					}
					// handleResult implementations clear loading themselves; the stale path clears
					// only this requestId.
					if (requestCurrent) {
						handleResult(result, msg);
					} else {
						Util.hideLoading(requestId);
					}
				}
			});
		}

		/**
		 * Runs on the main thread and only for requests that passed every check in onResult.
		 */
		public abstract void handleResult(RequestResult result, String msg);
	}

	public boolean isRequestCurrent() {
		// All three conditions must hold. If the SDK context switches to another activity, older
		// requests become stale even without invalidateRequests.
		return generation == requestGeneration.get()
				&& SdkUi.isActivityUsable(requestHost)
				&& JZYXSDK.getInstance().getContext() == requestHost;
	}

	// 微信登录
	public void wxLogin(Activity activity, String openId, String type) {
		// No loading indicator is shown and recordLoadingRequest is false, so requestId is -1.
		// requestHost is the reference, so the reply is checked against that activity, while the
		// activity argument is only finished on success.
		service.thirdLogin(new WxLoginCallback(this, requestHost, false, activity), "weixin", openId, "", type);
	}

	// QQ
	public void qqLogin(Activity activity, String openId, String accessToken, String type) {
		// The loading indicator is shown on the SDK context, not on the activity argument.
		Util.showLoading(JZYXSDK.getInstance().getContext());
		service.thirdLogin(new QqLoginCallback(this, activity, activity), "qq", openId, accessToken, type);
	}

	// TapTap
	public void tapLogin(Activity activity, String unionid, String type) {
		// Like wxLogin, except that the activity argument is the reference.
		service.thirdLogin(new TapLoginCallback(this, activity, false, activity), "taptap", unionid, "", type);
	}

	// 常规登录
	public void commonLogin(Activity activity, String userName, String password) {
		Util.showLoading(activity);
		// The activity is both the reference and the target; the dialog variants below pass the
		// dialog the same way.
		service.commonLogin(new CommonLoginCallback(this, activity, activity), userName, password);
	}

	// 账号修改密码
	public void modifyPassword(Activity activity, String userName, String oldpwd,String newpwd) {
		Util.showLoading(activity);
		service.modifyPassword(new ModifyPasswordCallback(this, activity, activity),userName,oldpwd,newpwd);
	}

	// 账号修改密码
	public void modifyPasswordDialog(Context activity, Dialog dialog, String userName, String oldpwd, String newpwd) {
		Util.showLoading(activity);
		// The dialog is both reference and target, so its visibility and window token gate the
		// reply; the context only hosts the loading indicator.
		service.modifyPassword(new ModifyPasswordDialogCallback(this, dialog, dialog), userName, oldpwd, newpwd);
	}

	// 账号修改密码 不需要验证密码
	public void modifyPasswordNotPwd(Activity activity, String userName, String newpwd) {
		Util.showLoading(activity);
		service.modifyPasswordNotPwd(new ModifyPasswordNotPwdCallback(this, activity, activity),userName,newpwd);
	}

	// 账号修改密码 不需要验证密码
	public void modifyPasswordNotPwdDialog(Context activity, Dialog dialog, String userName, String newpwd) {
		Util.showLoading(activity);
		service.modifyPasswordNotPwd(new ModifyPasswordNotPwdDialogCallback(this, dialog, dialog), userName, newpwd);
	}

	// 一键登录
	public void oneLogin(Activity activity,String accessToken,String openId,String type) {
		// The reference is requestHost and no loading request is recorded; the activity argument
		// is not used here.
		service.oneLogin(new OneLoginCallback(this, requestHost, false), accessToken, openId, type);
	}
	// 一键登录 dialog
	public void oneLoginDialog(Activity activity,String accessToken, String openId, String type) {
		Util.showLoading(activity);
		service.oneLogin(new OneLoginDialogCallback(this, activity, activity), accessToken, openId, type);
	}

	// 绑定手机
	public void commonAccountBindPhone(Activity activity,String unionId,String phone,String vcode) {
		Util.showLoading(activity);
		// The phone number is passed to the callback so that its success path can store a masked
		// copy.
		service.commonAccountBindPhone(new BindPhoneCallback(this, activity, phone,activity), unionId, phone, vcode);
	}

	// 验证码发送
	public void sendSmsCode(Activity activity,String phoneNum,String flag, String type) {
		Util.showLoading(activity);
		service.smsCodeSend(new SmsCodeSendCallback(this, activity, activity), phoneNum, flag, type);
	}

	// 验证码发送
	public void sendSmsCodeDialog(Context activity,Dialog dialog,String phoneNum,String flag, String type) {
		Util.showLoading(activity);
		service.smsCodeSend(new SmsCodeSendDialogCallback(this, dialog, dialog), phoneNum, flag, type);
	}

	// 账号检查
	public void phoneAccountCheck(Activity activity,String phoneNum,String fromFlag) {
		Util.showLoading(activity);
		// fromFlag and phoneNum go into the callback, which forwards both to the next activity.
		service.phoneAccountCheck(new PhoneAccountCheckCallback(this, activity, activity, fromFlag, phoneNum), phoneNum);
	}

	// 账号检查
	public void phoneAccountCheckDialog(Context activity,Dialog dialog,String phoneNum) {
		Util.showLoading(activity);
		service.phoneAccountCheck(new PhoneAccountCheckDialogCallback(this, dialog, activity, phoneNum, dialog), phoneNum);
	}

	// 账号检查
	public void phoneAccountCheckDialogFromActivity(Context activity,Activity ownerActivity,String phoneNum) {
		Util.showLoading(activity);
		// ownerActivity is the reference and becomes the owner of the dialog shown on success. The
		// context only hosts the loading indicator.
		service.phoneAccountCheck(new PhoneAccountCheckActivityCallback(this, ownerActivity, activity, phoneNum, ownerActivity), phoneNum);
	}

	// 手机号登录
	public void phoneLogin(Activity activity,String phoneNum,String vcode) {
		// As in qqLogin, the indicator goes on the SDK context rather than on the activity
		// argument.
		Util.showLoading(JZYXSDK.getInstance().getContext());
		service.phoneLogin(new PhoneLoginCallback(this, activity, activity), phoneNum, vcode);
	}

	// 手机号登录 dialog
	public void phoneNewLoginDialog(Context activity,Dialog dialog,String phoneNum,String vcode) {
		Util.showLoading(activity);
		// This uses phoneLoginReg rather than phoneLogin; phoneNum is kept for failure marks.
		service.phoneLoginReg(new PhoneNewLoginCallback(this, dialog, dialog, phoneNum), phoneNum, vcode);
	}

	// 手机号密码登录
	public void phonePwdLogin(Activity activity,String phoneNum,String password) {
		Util.showLoading(activity);
		// Phone and password go through the same commonLogin request as an account login; phoneNum
		// is only kept for failure marks.
		service.commonLogin(new PhonePwdLoginCallback(this, activity, activity, phoneNum), phoneNum, password);
	}

	// dialg 手机号密码登录
	public void phonePwdLoginDialog(Context activity,Dialog dialog,String phoneNum,String password) {
		Util.showLoading(activity);
		service.commonLogin(new PhonePwdLoginDialogCallback(this, dialog, dialog, phoneNum), phoneNum, password);
	}

	// 手机注册
	public void phoneRegist(Activity activity,String phoneNum,String password,String vcode) {
		Util.showLoading(activity);
		service.phoneRegist(new PhoneRegistCallback(this, activity, activity, phoneNum), phoneNum, password, vcode);
	}

	// 忘记密码检测账号
	public void forgetCheckAccount(Activity activity,String loginCode) {
		Util.showLoading(activity);
		service.fpCheckAccount(new ForgetCheckAccountCallback(this, activity, activity, loginCode), loginCode);
	}

	// 忘记密码检测账号 dialog
	public void forgetCheckDialog(Context activity,Dialog dialog, String loginCode) {
		Util.showLoading(activity);
		service.fpCheckAccount(new ForgetCheckDialogCallback(this, dialog, activity, loginCode, dialog), loginCode);
	}

	// 忘记密码 验证码
	public void fpCodeSend(Activity activity,String phoneNum,String loginCode) {
		Util.showLoading(activity);
		service.fpCodeSend(new FpCodeSendCallback(this, activity, activity), phoneNum, loginCode);
	}

	// 忘记密码 验证码 dialog
	public void fpCodeSendDialog(Dialog dialog,String phoneNum,String loginCode) {
		// No loading indicator is shown and none is recorded, which matches the false flag.
		service.fpCodeSend(new FpCodeSendDialogCallback(this, dialog, false, dialog), phoneNum, loginCode);
	}

	// 忘记密码 重置密码
	public void fpResetPassword(Activity activity,String phoneNum,String password,String vcode ) {
		Util.showLoading(activity);
		// The service call takes vcode before password, the reverse of this method's parameters.
		service.fpResetPassword(new FpResetPasswordCallback(this,activity, activity), phoneNum, vcode, password);
	}

	// 忘记密码 重置密码 dialog
	public void fpResetPasswordDialog(Context activity,Dialog dialog,String phoneNum,String password,String vcode ) {
		Util.showLoading(activity);
		service.fpResetPassword(new FpResetPasswordDialogCallback(this, dialog, activity, phoneNum, dialog), phoneNum, vcode, password);
	}

	// 实名认证
	public void idCodeBindAndLoginDialog(Dialog dialog,String jzid,String name,String idcode) {
		Util.showLoading(dialog.getContext());
		// The dialog's own context hosts the loading indicator.
		service.bindIdCode(new IdCodeBindCallback(this, dialog, dialog), jzid, name, idcode);
	}

	// 保存用户信息
	public void saveUserInfo(String response, String loginNodeFlag) {
		// Stale requests store nothing and notify no one.
		if (!isRequestCurrent()) {
			return;
		}
		// There are three outcomes. A non-JSON reply reports a fixed retry failure. A reply with a
		// nonzero rcode or no result reports rdesc as the failure. rcode 0 with a result stores
		// the session.
		if (Util.isGoodJson(response)) {

			Gson gson = new Gson();
		    OpenApiUserBean bean = gson.fromJson(response, OpenApiUserBean.class);
		    if(bean.getRcode() == 0 && bean.getResult() != null){
			    JZYXSDK.getInstance().setHasPwd(bean.getResult().getHas_pwd());
			    String user_virtual_code = bean.getResult().getLogin_code_ext();
			    String user_login_code = bean.getResult().getLogin_code();
			    int user_expire_time = bean.getResult().getExpire_time();
			    String user_token = bean.getResult().getToken();
			    String user_type = bean.getResult().getAccount_type();
			    String user_id = bean.getResult().getUserid();

		    	// The same session values are written to JZUser, JZStoreToken and JZAccountStore;
		    	// expire_time is stored as its decimal string, so 7200 becomes "7200".
		    	JZUser user = JZUser.setUser(user_login_code, user_virtual_code, String.valueOf(user_expire_time),
			    		user_token, user_id,user_type, bean.getResult().getNickname());
			    JZStoreToken store = new JZStoreToken(JZYXSDK.getInstance().getContext());
			    JZUser.setIdCode(bean.getResult().getId_code());
			    JZUser.setPhoneExt(bean.getResult().getTelphone_set());

			    store.setToken(user_token,String.valueOf(user_expire_time));
			    store.setUserId(user_id);
			    store.saveUser(user);
			    store.setLoginCode(user_login_code);
			    store.setLoginType(user_type);

				// imgUrl stays empty unless face_url passes Util.verifyUrl.
				String imgUrl = "";
				if (Util.verifyUrl(bean.getResult().getFace_url())) {
					imgUrl = bean.getResult().getFace_url();
				}
				// 存储缓存
				new JZAccountStore(JZYXSDK.getInstance().context).saveUser(user_login_code, user_token, user_id, user_type, String.valueOf(user_expire_time), bean.getResult().getNickname(), imgUrl);

			    JSONObject jo = new JSONObject();
			    try {

			    	MarkHelper.getInstance().mark("sdk_platform_success", loginNodeFlag);

				    JZUser.setUserInfo(bean.getResult());
					JZUser.setSdkIdCardVerify(bean.getResult().getSdk_id_verify());
			    	// A blank id code with sdk_id_verify set holds back the success notice. The
			    	// identity dialog is shown once the SDK activity is ready, and the listener
			    	// hears nothing from this call.
			    	if(Util.isBlank(bean.getResult().getId_code()) && bean.getResult().getSdk_id_verify()){
						final Activity activity = JZYXSDK.getInstance().getContext();
						SdkUi.runWhenReady(activity, new Runnable() {
							@Override
							public void run() {
								new BindIdentityDialog(activity).show();
							}
						});
				    }else{

						Util.showWelcome(user_login_code);
					    // The listener receives a JSON object with uid and token, for example
					    // {"uid":"42","token":"abc"}.
					    jo.put("uid", user_id);
					    jo.put("token", user_token);
					    notifyLoginResult(Constants.JZYX_ACTION_RET_LOGIN_SUCCESS, jo.toString());
					    MarkHelper.getInstance().mark("sdk_login_success", user_id, user_login_code, loginNodeFlag);
				    }

			    } catch (JSONException e) {
			    	// Only jo.put throws the checked JSONException here, and it becomes a login
			    	// failure.
			    	MarkHelper.getInstance().mark("sdk_login_save_fail", e.getMessage());
			    	notifyLoginResult(Constants.JZYX_ACTION_RET_LOGIN_FAIL, "请重新登录");
			    }
			    
			}else{
				notifyLoginResult(Constants.JZYX_ACTION_RET_LOGIN_FAIL, bean.getRdesc());
		    	MarkHelper.getInstance().mark("sdk_platform_fail", bean.getRdesc());
			}
		} else {
			notifyLoginResult(Constants.JZYX_ACTION_RET_LOGIN_FAIL, "请稍后再试");
	    	MarkHelper.getInstance().mark("sdk_platform_fail", "请稍后再试");
		}
	}

	/**
	 * Runs the same storage steps as saveUserInfo. Unlike saveUserInfo, failures are only marked
	 * and never reported to the login listener. isCallLogin decides whether a stored session also
	 * completes a login, either through the identity dialog or through the success notice.
	 */
	public void resetUserInfo(String response,boolean isCallLogin) {
		if (!isRequestCurrent()) {
			return;
		}
		if (Util.isGoodJson(response)) {
			Gson gson = new Gson();
			OpenApiUserBean bean = gson.fromJson(response, OpenApiUserBean.class);

			// Only rcode 0 with a result object stores anything; anything else leaves the stored
			// session untouched.
			if (bean.getRcode() == 0 && bean.getResult() != null) {

				JZYXSDK.getInstance().setHasPwd(bean.getResult().getHas_pwd());
				String user_virtual_code = bean.getResult().getLogin_code_ext();
				String user_login_code = bean.getResult().getLogin_code();
				int user_expire_time = bean.getResult().getExpire_time();
				String user_token = bean.getResult().getToken();
				String user_type = bean.getResult().getAccount_type();
				String user_id = bean.getResult().getUserid();
				
				JZUser user = JZUser.setUser(user_login_code, user_virtual_code, String.valueOf(user_expire_time),
						user_token, user_id,user_type,bean.getResult().getNickname());
				JZStoreToken store = new JZStoreToken(JZYXSDK.getInstance().getContext());
				JZUser.setIdCode(bean.getResult().getId_code());
				JZUser.setPhoneExt(bean.getResult().getTelphone_set());
				store.setToken(user_token,String.valueOf(user_expire_time));
				store.setUserId(user_id);
				store.saveUser(user);
				store.setLoginCode(user_login_code);
				store.setLoginType(user_type);

				String imgUrl = "";
				if (Util.verifyUrl(bean.getResult().getFace_url())) {
					imgUrl = bean.getResult().getFace_url();
				}
				// 存储缓存
				new JZAccountStore(JZYXSDK.getInstance().context).saveUser(user_login_code, user_token, user_id, user_type,String.valueOf(user_expire_time), bean.getResult().getNickname(),imgUrl);
				JZUser.setUserInfo(bean.getResult());

				// With false, as after phone binding or password changes, the method stops once
				// the session is stored.
				if (isCallLogin) {
					JSONObject jo = new JSONObject();
					try {
						MarkHelper.getInstance().mark("sdk_platform_success");
						JZUser.setSdkIdCardVerify(bean.getResult().getSdk_id_verify());

						if(Util.isBlank(bean.getResult().getId_code()) && bean.getResult().getSdk_id_verify()){

							final Activity activity = JZYXSDK.getInstance().getContext();
							SdkUi.runWhenReady(activity, new Runnable() {
								@Override
								public void run() {
									new BindIdentityDialog(activity).show();
								}
							});

						}else{
							Util.showWelcome(user_login_code);
							jo.put("uid", user_id);
							jo.put("token", user_token);
							notifyLoginResult(Constants.JZYX_ACTION_RET_LOGIN_SUCCESS, jo.toString());
							MarkHelper.getInstance().mark("sdk_login_success", user_id, user_login_code,"sdk_idcode_success");
						}

					} catch (JSONException e) {
						MarkHelper.getInstance().mark("sdk_idcode_fail", e.getMessage());
						notifyLoginResult(Constants.JZYX_ACTION_RET_LOGIN_FAIL, "请重新登录");
						MarkHelper.getInstance().mark("sdk_platform_fail", "请重新登录");
					}

				}

			} else {
				MarkHelper.getInstance().mark("sdk_platform_fail", bean.getRdesc());
			}
		} else {
			MarkHelper.getInstance().mark("sdk_platform_fail", "请重新登录");
		}
	}

}
