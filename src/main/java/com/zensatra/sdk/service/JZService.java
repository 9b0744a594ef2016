/*
 * Wraps the SDK's server calls for account, phone, password, payment, skin and tracking work.
 * Nearly every method follows one path: it builds a string map that carries the app id, signs it
 * with Util.sign, posts it through a fresh AsyncHttpClient, and turns the reply into a single
 * RequestListener.onResult call with a RequestResult code and text. Replies are JSON with an
 * rcode, where 0 means success, and a URL-decoded rdesc message. Some calls also require a
 * well-formed "result" field, and some add the stored auth token as a header. Skin loading instead
 * chains two GETs and falls back from getGameSkin to reGetGameSkin.
 */
package com.zensatra.sdk.service;

import static com.zensatra.sdk.core.RequestResult.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zensatra.sdk.core.ConfigInfo;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.http.AsyncHttpClient;
import com.zensatra.sdk.http.JsonObjectResponseHandler;
import com.zensatra.sdk.http.ResponseHandler;
import com.zensatra.sdk.CodeSendResponseHandler;
import com.zensatra.sdk.lib.JZStoreToken;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep no state of their own: every field is a static constant, and each call builds its
 * own client and listener callback. Calls can therefore run side by side, and a header set on one
 * request never carries over to another.
 */
public class JZService {

	/**
	 * Used only by sdkMark, which sends it through postStatusMark and signs with a separate key.
	 */
	private static final String SDK_MARK = "sdk/tracker/log";

	/**
	 * The slash-prefixed paths go to client.post. The paths without a slash (RECHARGE, PAT_TIPS,
	 * PAT_ORDER_STATUS) go only to postPay or postH5Pay, so a new path should follow the form used
	 * by the client method that will send it.
	 */
	private static final String TOKEN_VERIFY = "/user/tokenVerifySdk";
	private static final String PHONE_ACCOUNT_CHECK = "/user/phoneAccountCheck";
	private static final String PHONE_REGISTER = "/user/phoneRegist";

	private static final String SMS_CODE_SEND = "/sms/send";

	private static final String BIND_IDCODE = "/user/identityBind";

	private static final String ONE_LOGIN = "/user/gtOneLogin";

	/**
	 * Shared by recharge and h5Recharge, which send it through different client methods, postPay
	 * and postH5Pay.
	 */
	private static final String RECHARGE = "order";
	private static final String THIRD_LOGIN = "/user/thirdLogin";

	private static final String FORGET_CHECK_ACCOUNT = "/user/fpCheckAccount";

	private static final String FP_CODE_SEND = "/user/fpCodeSend";

	private static final String FP_RESET_PASSWORD = "/user/fpResetPassword";

	private static final String COMMON_BIND_PHONE = "/user/phoneAccountBind";

	private static final String COMMON_LOGIN = "/user/login";

	private static final String PHONE_LOGIN = "/user/phoneLogin";

	private static final String MODIFY_PASSWORD = "/user/modifyPassword";

	private static final String MODIFY_PASSWORD_NOT_PWD = "/user/modifyPasswordNotPwd";

	private static final String API_LOGIN_PHONE = "/user/loginReg";

	/**
	 * Both PAT_ paths are sent with postPay by getPayTips and queryOrderStatus.
	 */
	private static final String PAT_TIPS = "paytips";
	private static final String PAT_ORDER_STATUS = "orderStatus";

	/**
	 * Binds a real name and identity code to a user. It needs the saved auth token, and a success
	 * passes the whole response body on to the listener.
	 */
	public void bindIdCode(final RequestListener le, String userId, String name, String idCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("userid", userId);
		params.put("name", name);
		params.put("idCode", idCode);
		// The signature covers only the entries already in the map, so any new parameter must be
		// put before this call to be signed. The sign entry is added after it so that it does not
		// sign itself.
		String sign = Util.sign(params);
		params.put("sign", sign);
		AsyncHttpClient client = new AsyncHttpClient();
		// The token is read from storage on each call. The header is sent only when the token is
		// non-blank, so a user who is not logged in gets a request with no auth-token at all.
		JZStoreToken tokenStore = new JZStoreToken(JZYXSDK.getInstance().context);
		String token = tokenStore.getToken();
		if (Util.isNotBlank(token)) {
			client.addHeader("auth-token", token);
		}
		client.post(BIND_IDCODE, params, new JsonObjectResponseHandler() {
			public void onFailure(Throwable throwable) {
				Util.logD("bindIdCode-jzyx_request_fail");
				le.onResult(JZYX_ACTION_RET_BIND_IDCODE_FAIL, Util.getText("jzyx_request_fail"));
			}

			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					// rdesc is read before rcode is checked, so a body with rcode 0 but no rdesc
					// key throws JSONException and is reported as a parse failure, not as a
					// success.
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						le.onResult(JZYX_ACTION_RET_BIND_IDCODE_SUCCESS, responseBody);
					} else {
						le.onResult(JZYX_ACTION_RET_BIND_IDCODE_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_BIND_IDCODE_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
		});
	}

	/**
	 * Binds a phone number to an existing account using an SMS verify code. It sends the token
	 * header like bindIdCode, and on rcode 0 hands the raw body to the listener.
	 */
	public void commonAccountBindPhone(final RequestListener le, String userid, String phone, String verifyCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("userid", userid);
		params.put("phone", phone);
		params.put("verifyCode", verifyCode);
		String sign = Util.sign(params);
		params.put("sign", sign);
		AsyncHttpClient client = new AsyncHttpClient();
		JZStoreToken tokenStore = new JZStoreToken(JZYXSDK.getInstance().context);
		String token = tokenStore.getToken();
		if (Util.isNotBlank(token)) {
			client.addHeader("auth-token", token);
		}
		client.post(COMMON_BIND_PHONE, params, new JsonObjectResponseHandler() {
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_PHONE_BIND_FAIL, Util.getText("jzyx_request_fail"));
			}

			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						le.onResult(JZYX_ACTION_RET_PHONE_BIND_SUCCESS, responseBody);
					} else {
						le.onResult(JZYX_ACTION_RET_PHONE_BIND_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_PHONE_BIND_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
		});
	}

	/**
	 * Logs in with account and password. Success is reported only when rcode is 0 and the "result"
	 * field also passes Util.isGoodJson.
	 */
	public void commonLogin(final RequestListener le, String loginCode, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginCode", loginCode);
		// The password is hashed before signing, so the signature covers the hash that is sent,
		// not the plain text.
		params.put("password", Util.getMd5(password));
		params.put("appid", JZYXSDK.getInstance().getAppId());
		String sign = Util.sign(params);
		params.put("sign", sign);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(COMMON_LOGIN, params, new JsonObjectResponseHandler() {
			
			@Override
			public void onSuccess(String str) {
				try {
					JSONObject result = new JSONObject(str);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						// The "result" field is read as a string and checked on its own. If rcode
						// is 0 but the field is missing, JSONException is raised and caught below;
						// if the field is present but not valid JSON, the parse-error text is
						// reported.
						String json = Util.utfDecode(result.getString("result"));
						if (Util.isGoodJson(json)) {
							le.onResult(JZYX_ACTION_RET_COMMON_LOGIN_SUCCESS, str);
						} else {
							le.onResult(JZYX_ACTION_RET_COMMON_LOGIN_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
						}
					} else {
						le.onResult(JZYX_ACTION_RET_COMMON_LOGIN_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(str, e);
					le.onResult(JZYX_ACTION_RET_COMMON_LOGIN_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}

			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_COMMON_LOGIN_FAIL, Util.getText("jzyx_request_fail"));
			}
		});
	}

	/**
	 * First step of password recovery: checks that the login code belongs to an account. On rcode
	 * 0 it forwards the body, which the caller can use to choose how to send the code.
	 */
	public void fpCheckAccount(final RequestListener le, String loginCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("loginCode", loginCode);
		String sign = Util.sign(params);
		params.put("sign", sign);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(FORGET_CHECK_ACCOUNT, params, new JsonObjectResponseHandler() {
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_FORGET_FAIL, Util.getText("jzyx_request_fail"));
			}

			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						le.onResult(JZYX_ACTION_RET_FORGET_SUCCESS, responseBody);
					} else {
						le.onResult(JZYX_ACTION_RET_FORGET_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_FORGET_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
		});
	}

	/**
	 * Sends the recovery code for a login code. The reply is handled by CodeSendResponseHandler,
	 * which gets only the failure code to report. Because no anonymous class here captures le, it
	 * does not need to be final.
	 */
	public void fpCodeSend(RequestListener le, String loginCode, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("loginCode", loginCode);
		params.put("type", type);
		String md5Sign = Util.sign(params);
		params.put("sign", md5Sign);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(FP_CODE_SEND, params, new CodeSendResponseHandler(le, JZYX_ACTION_RET_PASSWORD_CODE_SEND_FAIL));
	}

	/**
	 * Resets the password with a recovery verify code. The new password is signed and sent as
	 * given; no hashing happens in this method.
	 */
	public void fpResetPassword(final RequestListener le, String loginCode, String verifyCode, String newPassword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("loginCode", loginCode);
		params.put("verifyCode", verifyCode);
		params.put("password", newPassword);
		String md5Sign = Util.sign(params);
		params.put("sign", md5Sign);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(FP_RESET_PASSWORD, params, new JsonObjectResponseHandler() {
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_RESET_PASSWORD_FAIL, Util.getText("jzyx_request_fail"));
			}

			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						// Unlike most methods here, success passes the decoded rdesc message, not
						// the response body.
						le.onResult(JZYX_ACTION_RET_RESET_PASSWORD_SUCCESS, rdesc);
					} else {
						le.onResult(JZYX_ACTION_RET_RESET_PASSWORD_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_RESET_PASSWORD_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
		});
	}

	/**
	 * Loads the game skin: first a JSON config, then the banner image it points to. Every outcome
	 * reports JZYX_ACTION_GET_GAME_SKIN_SUCCESS, so callers can tell results apart only by the
	 * message: "ok" after the banner is cached, the request-fail text on any failure, or a fixed
	 * note when the skin was already fetched.
	 */
	public void getGameSkin(final String appCode,final Long appId, final RequestListener le) {

		// The SDK-wide isGetSkin flag short-circuits the network work. Nothing in this class sets
		// it.
		if (JZYXSDK.getInstance().isGetSkin()) {
			le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, "配置已获取");
			return;
		}
		final AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://market-storage.sdk-host.example/banner/" + appCode + "/" + appId + "-banner.json";
		// appId is compared by unboxing, so it must not be null. For example, appCode "abc" with
		// appId 42 asks for abc's "42-banner.json", while appId 0 asks for abc's shared
		// "android-banner.json", which is the same file reGetGameSkin uses.
		if(appId==0)
		{
			url = "https://market-storage.sdk-host.example/banner/" + appCode + "/android-banner.json";
		}
		client.getWithUrl(url, new JsonObjectResponseHandler() {

			@Override
			public void onSuccess(String bannerResponse) {
				try {
					final JSONObject object = new JSONObject(bannerResponse);
					// Both keys are required. A config that lacks either one is logged and
					// reported with the request-fail text, and neither the colour nor the banner
					// is saved.
					if (!object.has("button_color") || !object.has("url")) {
						Util.logD("skin : 配置错误: " + bannerResponse);
						le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, Util.getText("jzyx_request_fail"));
						return;
					}
					if (object.has("button_color")) {
						// 缓存button_color
						AppUtil.saveButtonBg(object.getString("button_color"));
					}
					// The privacy flag becomes true only when the key is present and reads as
					// true. A value that getBoolean cannot read as a boolean throws JSONException
					// and ends in the catch below.
					ConfigInfo.getInstance().setHasCheckPrivacy((object.has("privacy") && object.getBoolean("privacy")));
					// The same client is reused for the image request, which is why it is final.
					// The button colour and privacy flag are already saved at this point, so they
					// stay stored even if the image download fails.
					client.getWithUrl(object.getString("url"), new ResponseHandler() {
						@Override
						public void onSuccess(byte[] response) {
							// BitmapFactory returns null when the bytes are not a decodable image.
							// The result is still handed to the cache helper and reported as "ok".
							Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
							AppUtil.saveBitmapInCache(JZYXSDK.getInstance().context, bitmap, "jzyx_banner_bg.png");
							Util.logD("skin : banner加载完成");
							le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, "ok");
						}

						@Override
						public void onFailure(Throwable throwable) {
							try {
								Util.logD("skin : banner加载失败:" + object.getString("url"));
							} catch (JSONException e) {
								Util.logD("skin : banner加载失败:" + e.getMessage());
							}
							// A failed image download uses the same code as success, so it does
							// not stop the SDK flow. Only the message marks the failure.
							le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, Util.getText("jzyx_request_fail"));
						}
					});

				} catch (JSONException e) {
					// Reached when the body is not JSON or a key has the wrong type. No retry with
					// the shared config happens on this path.
					Util.logD("skin : 解析失败: " + bannerResponse);
					le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, Util.getText("jzyx_request_fail"));
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				Util.logD("skin : 暂无skin远程配置");
				// Only a transport failure of the app-specific config falls back to the shared
				// android config. reGetGameSkin repeats the isGetSkin check and never falls back
				// further.
				reGetGameSkin(appCode,le);
			}
		});
	}

	/**
	 * Asks the pay service for payment tips for a user through postPay. The listener is named lr
	 * here. Success needs rcode 0 and a valid "result" field.
	 */
	public void getPayTips(String userid, final RequestListener lr) {

		Map<String, String> params = new HashMap<String, String>();
		AsyncHttpClient client = new AsyncHttpClient();
		
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("userid", userid);
		String md5Sign = Util.sign(params);
		params.put("sign", md5Sign);
		client.postPay(PAT_TIPS, params, new JsonObjectResponseHandler() {
			public void onSuccess(String response) {
				try {
					JSONObject result = new JSONObject(response);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						String json = Util.utfDecode(result.getString("result"));
						if (Util.isGoodJson(json)) {
							lr.onResult(RequestResult.JZYX_ACTION_PAY_TIPS_CHECK_SUCCESS, response);
						} else {
							lr.onResult(RequestResult.JZYX_ACTION_PAY_TIPS_CHECK_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
						}
					} else {
						lr.onResult(RequestResult.JZYX_ACTION_PAY_TIPS_CHECK_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(response, e);
					lr.onResult(RequestResult.JZYX_ACTION_PAY_TIPS_CHECK_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;

				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				// A transport failure here reports the parse-error text, not the request-fail text
				// used by the account calls.
				lr.onResult(RequestResult.JZYX_ACTION_PAY_TIPS_CHECK_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
			}

		});
	}

	/**
	 * Creates an H5 order from OrderInfo with a fixed channel value and an "android" source, then
	 * posts it through postH5Pay. On rcode 0 the raw body, which holds whatever the server returns
	 * for the order, goes to the listener.
	 */
	public void h5Recharge(final RequestListener le, OrderInfo orderInfo) {
		// The raw Map accepts any value type, so the entries are not all forced to strings.
		// Util.sign receives whatever types the getters return.
		Map params = new HashMap();
		params.put("appid", orderInfo.getAppId());
		params.put("channel", "wx_h5");
		params.put("game", orderInfo.getGameId() + "");
		params.put("userid", orderInfo.getUserId());
		// amount is put as returned by the getter, while recharge appends "" to make it a string.
		// The two methods can therefore sign and send different value types for the same field.
		params.put("amount", orderInfo.getAmount());
		params.put("server", orderInfo.getServerId() + "");
		params.put("role_id", orderInfo.getRoleId() + "");
		params.put("title", orderInfo.getTitle());
		params.put("cp_order", orderInfo.getCpOrder());
		params.put("recharge_source", "android");
		params.put("product_id", orderInfo.getProductId() + "");
		// The + "" turns a value into text. If a reference-typed getter returns null, this sends
		// the literal text "null", not an empty field.
		params.put("extra_params", orderInfo.getExtraParams() + "");
		params.put("package", Util.getPackageName(JZYXSDK.getInstance().context));
		String sign = Util.sign(params);
		params.put("sign", sign);

		AsyncHttpClient client = new AsyncHttpClient();
		
		
		client.postH5Pay(RECHARGE, params, new JsonObjectResponseHandler() {
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_RECHARGE_FAIL, Util.getText("jzyx_request_fail"));
			}

			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					// Only rcode must exist for success. rdesc is read only on the failure branch,
					// so a successful body without rdesc is still accepted.
					if (result.getInt("rcode") == 0) {// 请求成功
						le.onResult(JZYX_ACTION_RET_RECHARGE_SUCCESS, responseBody);
					} else {
						Util.logD("解析失败");
						String rdesc = Util.utfDecode(result.getString("rdesc"));
						le.onResult(JZYX_ACTION_RET_RECHARGE_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_RECHARGE_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;

				}
			}
		});
	}

	/**
	 * Changes the password when the old one is known. It sends the auth token like the other
	 * account-bound calls, passes both passwords as given, and forwards the raw body when rcode is
	 * 0.
	 */
	public void modifyPassword(final RequestListener le, String userid, String oldPassword, String newPassword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("userid", userid);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		String sign = Util.sign(params);
		params.put("sign", sign);
		AsyncHttpClient client = new AsyncHttpClient();
		JZStoreToken tokenStore = new JZStoreToken(JZYXSDK.getInstance().context);
		String token = tokenStore.getToken();
		if (Util.isNotBlank(token)) {
			client.addHeader("auth-token", token);
		}
		client.post(MODIFY_PASSWORD, params, new JsonObjectResponseHandler() {

			@Override
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_MODIFY_PASSWORD_FAIL, Util.getText("jzyx_request_fail"));
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject result = new JSONObject(response);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						le.onResult(JZYX_ACTION_RET_MODIFY_PASSWORD_SUCCESS, response);
					} else {
						le.onResult(JZYX_ACTION_RET_MODIFY_PASSWORD_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(response, e);
					le.onResult(JZYX_ACTION_RET_MODIFY_PASSWORD_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}

		});
	}

	/**
	 * Sets a new password without the old one and relies on the auth token to identify the user.
	 * Unlike modifyPassword, success also requires a valid "result" field, but both methods share
	 * the same result codes.
	 */
	public void modifyPasswordNotPwd(final RequestListener le, String userid,String newPassword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("userid", userid);
		params.put("newPassword", newPassword);
		String sign = Util.sign(params);
		params.put("sign", sign);
		AsyncHttpClient client = new AsyncHttpClient();
		JZStoreToken tokenStore = new JZStoreToken(JZYXSDK.getInstance().context);
		String token = tokenStore.getToken();
		if (Util.isNotBlank(token)) {
			client.addHeader("auth-token", token);
		}
		client.post(MODIFY_PASSWORD_NOT_PWD, params, new JsonObjectResponseHandler() {

			@Override
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_MODIFY_PASSWORD_FAIL, Util.getText("jzyx_request_fail"));
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject result = new JSONObject(response);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						String json = Util.utfDecode(result.getString("result"));
						if (Util.isGoodJson(json)) {
							le.onResult(JZYX_ACTION_RET_MODIFY_PASSWORD_SUCCESS, response);
						} else {
							le.onResult(JZYX_ACTION_RET_MODIFY_PASSWORD_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
						}
					} else {
						le.onResult(JZYX_ACTION_RET_MODIFY_PASSWORD_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(response, e);
					le.onResult(JZYX_ACTION_RET_MODIFY_PASSWORD_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}

		});
	}

	/**
	 * Exchanges a one-tap login process id, token and authcode for a session. The one-login app id
	 * configured in the SDK is signed along with them. Results use the PHONE_REGIST codes, so the
	 * listener sees them exactly as it sees phoneRegist results.
	 */
	public void oneLogin(final RequestListener le, String processId, String token, String authcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("process_id", processId);
		params.put("token", token);
		params.put("authcode", authcode);
		params.put("third_app_id", JZYXSDK.getInstance().getOneLoginAppId());

		String sign = Util.sign(params);
		params.put("sign", sign);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(ONE_LOGIN, params, new JsonObjectResponseHandler() {
			@Override
			public void onFailure(Throwable throwable) {
				// Transport failures are also recorded as a tracking event that carries the
				// exception message, before the listener is told.
				MarkHelper.getInstance().mark("sdk_onelogin_throwable_fail", throwable.getMessage());
				le.onResult(JZYX_ACTION_RET_PHONE_REGIST_FAIL, Util.getText("jzyx_request_fail"));
			}

			@Override
			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						String json = Util.utfDecode(result.getString("result"));
						if (Util.isGoodJson(json)) {
							le.onResult(JZYX_ACTION_RET_PHONE_REGIST_SUCCESS, responseBody);
						} else {
							le.onResult(JZYX_ACTION_RET_PHONE_REGIST_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
						}
					} else {
						le.onResult(JZYX_ACTION_RET_PHONE_REGIST_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_PHONE_REGIST_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
		});
	}

	/**
	 * Asks whether a phone number already has an account. Success needs rcode 0 and a valid
	 * "result" field, whose content holds the answer the caller reads from the forwarded body.
	 */
	public void phoneAccountCheck(final RequestListener le, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("phone", phone);

		String sign = Util.sign(params);
		params.put("sign", sign);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(PHONE_ACCOUNT_CHECK, params, new JsonObjectResponseHandler() {
			@Override
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_PHONE_ACCOUNT_CHECK_FAIL, Util.getText("jzyx_request_fail"));
			}

			@Override
			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						String json = Util.utfDecode(result.getString("result"));
						if (Util.isGoodJson(json)) {
							le.onResult(JZYX_ACTION_RET_PHONE_ACCOUNT_CHECK_SUCCESS, responseBody);
						} else {
							// When "result" is not valid JSON this passes the server's rdesc, not
							// the parse-error text that the other methods use in this case.
							le.onResult(JZYX_ACTION_RET_PHONE_ACCOUNT_CHECK_FAIL, rdesc);
						}
					} else {
						le.onResult(JZYX_ACTION_RET_PHONE_ACCOUNT_CHECK_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_PHONE_ACCOUNT_CHECK_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
		});
	}

	/**
	 * Logs in with phone and SMS code. The whole response body is written to the debug log before
	 * parsing.
	 */
	public void phoneLogin(final RequestListener le, String phone, String verifyCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("phone", phone);
		params.put("verifyCode", verifyCode);

		String sign = Util.sign(params);
		params.put("sign", sign);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(PHONE_LOGIN, params, new JsonObjectResponseHandler() {
			@Override
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_PHONE_LOGIN_FAIL, Util.getText("jzyx_request_fail"));
			}

			@Override
			public void onSuccess(String responseBody) {
				Util.logD("phoneLogin****:" + responseBody);
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						String json = Util.utfDecode(result.getString("result"));
						if (Util.isGoodJson(json)) {
							le.onResult(JZYX_ACTION_RET_PHONE_LOGIN_SUCCESS, responseBody);
						} else {
							le.onResult(JZYX_ACTION_RET_PHONE_LOGIN_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
						}
					} else {
						le.onResult(JZYX_ACTION_RET_PHONE_LOGIN_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_PHONE_LOGIN_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
		});
	}

	/**
	 * Same flow and result codes as phoneLogin, but it posts to the login-or-register path, so a
	 * listener cannot tell which of the two calls produced a result.
	 */
	public void phoneLoginReg(final RequestListener le, String phone, String verifyCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("phone", phone);
		params.put("verifyCode", verifyCode);

		String sign = Util.sign(params);
		params.put("sign", sign);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(API_LOGIN_PHONE, params, new JsonObjectResponseHandler() {
			@Override
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_PHONE_LOGIN_FAIL, Util.getText("jzyx_request_fail"));
			}

			@Override
			public void onSuccess(String responseBody) {
				Util.logD("phoneLogin****:" + responseBody);
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						String json = Util.utfDecode(result.getString("result"));
						if (Util.isGoodJson(json)) {
							le.onResult(JZYX_ACTION_RET_PHONE_LOGIN_SUCCESS, responseBody);
						} else {
							le.onResult(JZYX_ACTION_RET_PHONE_LOGIN_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
						}
					} else {
						le.onResult(JZYX_ACTION_RET_PHONE_LOGIN_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_PHONE_LOGIN_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
		});
	}

	/**
	 * Registers a phone account with a password and SMS code. The password is sent as given,
	 * unlike commonLogin, which hashes it first.
	 */
	public void phoneRegist(final RequestListener le, String phone, String password, String verifyCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("phone", phone);
		params.put("password", password);
		params.put("verifyCode", verifyCode);

		String sign = Util.sign(params);
		params.put("sign", sign);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(PHONE_REGISTER, params, new JsonObjectResponseHandler() {
			@Override
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_PHONE_REGIST_FAIL, Util.getText("jzyx_request_fail"));
			}

			@Override
			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						String json = Util.utfDecode(result.getString("result"));
						if (Util.isGoodJson(json)) {
							le.onResult(JZYX_ACTION_RET_PHONE_REGIST_SUCCESS, responseBody);
						} else {
							le.onResult(JZYX_ACTION_RET_PHONE_REGIST_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
						}
					} else {
						le.onResult(JZYX_ACTION_RET_PHONE_REGIST_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_PHONE_REGIST_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
		});
	}

	/**
	 * Queries one order's status through postPay. The raw body goes to the listener only when
	 * rcode is 0 and "result" is valid JSON.
	 */
	public void queryOrderStatus(String orderNo,String userid, final RequestListener lr) {

		Map<String, String> params = new HashMap<String, String>();
		AsyncHttpClient client = new AsyncHttpClient();
		
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("order_no", orderNo);
		params.put("userid", userid);
		String md5Sign = Util.sign(params);
		params.put("sign", md5Sign);
		client.postPay(PAT_ORDER_STATUS, params, new JsonObjectResponseHandler() {
			public void onSuccess(String str) {
				try {
					JSONObject result = new JSONObject(str);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						String bs = Util.utfDecode(result.getString("result"));
						if (Util.isGoodJson(bs)) {
							lr.onResult(JZYX_ACTION_GET_ORDER_STATUS_SUCCESS, str);
						} else {
							lr.onResult(JZYX_ACTION_GET_ORDER_STATUS_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
						}
					} else {
						lr.onResult(JZYX_ACTION_GET_ORDER_STATUS_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(str, e);
					lr.onResult(JZYX_ACTION_GET_ORDER_STATUS_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
			@Override
			public void onFailure(Throwable arg0) {
				// A transport failure reports the parse-error text, as in getPayTips.
				lr.onResult(JZYX_ACTION_GET_ORDER_STATUS_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
			}

		});
	}

	/**
	 * Fallback skin loader that uses only the shared android config for appCode. It follows the
	 * same two-step config and banner flow as getGameSkin, with log lines marked as a reload.
	 */
	public void reGetGameSkin(final String appCode,final RequestListener le) {

		if (JZYXSDK.getInstance().isGetSkin()) {
			le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, "配置已获取");
			return;
		}
		final AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://market-storage.sdk-host.example/banner/" + appCode + "/android-banner.json";
		client.getWithUrl(url, new JsonObjectResponseHandler() {

			@Override
			public void onSuccess(String bannerResponse) {
				try {
					final JSONObject object = new JSONObject(bannerResponse);
					if (!object.has("button_color") || !object.has("url")) {
						Util.logD("skin : 重新加载配置错误: " + bannerResponse);
						le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, Util.getText("jzyx_request_fail"));
						return;
					}
					if (object.has("button_color")) {
						// 缓存button_color
						AppUtil.saveButtonBg(object.getString("button_color"));
					}
					ConfigInfo.getInstance().setHasCheckPrivacy((object.has("privacy") && object.getBoolean("privacy")));
					client.getWithUrl(object.getString("url"), new ResponseHandler() {
						@Override
						public void onSuccess(byte[] response) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
							AppUtil.saveBitmapInCache(JZYXSDK.getInstance().context, bitmap, "jzyx_banner_bg.png");
							Util.logD("skin : banner重新加载完成");
							le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, "ok");
						}

						@Override
						public void onFailure(Throwable throwable) {
							try {
								Util.logD("skin : banner重新加载失败:" + object.getString("url"));
							} catch (JSONException e) {
								Util.logD("skin : banner重新加载失败:" + e.getMessage());
							}
							le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, Util.getText("jzyx_request_fail"));
						}
					});

				} catch (JSONException e) {
					Util.logD("skin : 重新加载解析失败: " + bannerResponse);
					le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, Util.getText("jzyx_request_fail"));
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				Util.logD("skin : 暂无重新加载skin远程配置");
				// This is the last step: a failed shared config ends the skin flow with the
				// request-fail text under the success code, so the caller still proceeds.
				le.onResult(JZYX_ACTION_GET_GAME_SKIN_SUCCESS, Util.getText("jzyx_request_fail"));
			}
		});
	}

	/**
	 * Creates a normal order through postPay with the channel taken from OrderInfo. It adds the
	 * third-party product id, which h5Recharge does not send.
	 */
	public void recharge(final RequestListener le, OrderInfo orderInfo) {
		Map params = new HashMap();
		params.put("appid", orderInfo.getAppId());
		params.put("channel", orderInfo.getChannel());
		params.put("game", orderInfo.getGameId() + "");
		params.put("userid", orderInfo.getUserId());
		// amount is turned into a string here, so every value that reaches Util.sign from this
		// method is a string or a getter result already typed as one.
		params.put("amount", orderInfo.getAmount() + "");
		params.put("server", orderInfo.getServerId() + "");
		params.put("role_id", orderInfo.getRoleId() + "");
		params.put("title", orderInfo.getTitle());
		params.put("cp_order", orderInfo.getCpOrder());
		params.put("recharge_source", "android");
		params.put("product_id", orderInfo.getProductId() + "");
		params.put("third_product_id", orderInfo.getThirdProductId() + "");
		params.put("extra_params", orderInfo.getExtraParams() + "");
		params.put("package", Util.getPackageName(JZYXSDK.getInstance().context));
		String sign = Util.sign(params);
		params.put("sign", sign);

		AsyncHttpClient client = new AsyncHttpClient();
		
		client.postPay(RECHARGE, params, new JsonObjectResponseHandler() {
			public void onFailure(Throwable throwable) {
				le.onResult(JZYX_ACTION_RET_RECHARGE_FAIL, Util.getText("jzyx_request_fail"));
			}

			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					if (result.getInt("rcode") == 0) {// 请求成功
						le.onResult(JZYX_ACTION_RET_RECHARGE_SUCCESS, responseBody);
					} else {
						Util.logD("解析失败");
						String rdesc = Util.utfDecode(result.getString("rdesc"));
						le.onResult(JZYX_ACTION_RET_RECHARGE_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_RECHARGE_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;

				}
			}
		});
	}

	/**
	 * Sends a tracking record built by the caller and returns nothing. It signs with its own key
	 * through signWithKey instead of Util.sign.
	 */
	public void sdkMark(Map<String, String> params) {
		// tracker requests are signed with their own key
		String md5Sign = Util.signWithKey(params, "TRACKER_SIGN_KEY_PLACEHOLDER");
		// The caller's map is changed in place. Reusing the same map for a second mark would sign
		// the earlier sign entry as well.
		params.put("sign", md5Sign);
		AsyncHttpClient client = new AsyncHttpClient();
		// The reply body is ignored and a failure only prints its stack trace, so a tracking call
		// never reaches any listener.
		client.postStatusMark(SDK_MARK, params, new JsonObjectResponseHandler() {
			public void onSuccess(String response) {}

			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * Requests an SMS code for a phone, where type and size are passed through unchanged. The
	 * reply is handled by CodeSendResponseHandler with the SMS failure code.
	 */
	public void smsCodeSend(final RequestListener le, String phone, String type, String size) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("phone", phone);
		params.put("type", type);
		params.put("size", size);

		String md5Sign = Util.sign(params);
		params.put("sign", md5Sign);
		// Logs the full signed map, including phone and sign, at debug level.
		Util.logD(params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(SMS_CODE_SEND, params, new CodeSendResponseHandler(le, JZYX_ACTION_RET_SMS_CODE_SEND_FAIL));
	}

	/**
	 * Logs in with a third-party credential: accountType is sent as type, secret as code, and
	 * other as ext.
	 */
	public void thirdLogin(final RequestListener le, String accountType, String secret, String third_appid, String other) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("type", accountType);
		params.put("code", secret);
		params.put("ext", other);
		// third_appid is added only when non-blank, so the signature covers it only in that case.
		if (Util.isNotBlank(third_appid)) {
			params.put("third_appid", third_appid);
		}

		String sign = Util.sign(params);
		params.put("sign", sign);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(THIRD_LOGIN, params, new JsonObjectResponseHandler() {
			@Override
			public void onFailure(Throwable throwable) {
				// A transport failure reports the guest-login failure code, while replies that
				// arrive use the common-login codes. Listeners must handle both to catch every
				// failure.
				le.onResult(JZYX_ACTION_RET_GUEST_LOGIN_FAIL, Util.getText("jzyx_request_fail"));
			}

			@Override
			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						// No "result" check is made here: any rcode 0 reply is forwarded as a
						// login success.
						le.onResult(JZYX_ACTION_RET_COMMON_LOGIN_SUCCESS, responseBody);
					} else {
						le.onResult(JZYX_ACTION_RET_COMMON_LOGIN_FAIL, rdesc);
					}
				} catch (JSONException e) {
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_COMMON_LOGIN_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}
		});
	}

	/**
	 * Checks a saved access token for a user id. Success needs rcode 0 and a valid "result" field,
	 * and the raw body is then forwarded.
	 */
	public void tokenVerify(final RequestListener le, String access_token, String uid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("appid", JZYXSDK.getInstance().getAppId());
		params.put("userid", uid);
		String sign = Util.sign(params);
		params.put("sign", sign);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(TOKEN_VERIFY, params, new JsonObjectResponseHandler() {

			@Override
			public void onFailure(Throwable throwable) {
				// A transport failure reports the parse-error text and, unlike the reply-level
				// failures below, records no tracking event.
				le.onResult(JZYX_ACTION_RET_TOKEN_VERIFY_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
			}

			@Override
			public void onSuccess(String responseBody) {
				try {
					JSONObject result = new JSONObject(responseBody);
					int rcode = result.getInt("rcode");
					String rdesc = Util.utfDecode(result.getString("rdesc"));
					if (rcode == 0) {
						String json = Util.utfDecode(result.getString("result"));
						if (Util.isGoodJson(json)) {
							le.onResult(JZYX_ACTION_RET_TOKEN_VERIFY_SUCCESS, responseBody);
						} else {
							// Each reply-level failure, whether a bad result, a non-zero rcode or
							// unparseable JSON, records the same tracking event before the
							// listener is told.
							MarkHelper.getInstance().mark("login_token_fail");
							le.onResult(JZYX_ACTION_RET_TOKEN_VERIFY_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
						}
					} else {
						MarkHelper.getInstance().mark("login_token_fail");
						le.onResult(JZYX_ACTION_RET_TOKEN_VERIFY_FAIL, rdesc);
					}
				} catch (JSONException e) {
					MarkHelper.getInstance().mark("login_token_fail");
					Util.logE(responseBody, e);
					le.onResult(JZYX_ACTION_RET_TOKEN_VERIFY_FAIL, Util.getText("jzyx_resolve_response_json_exception"));
					return;
				}
			}

		});
	}

}
