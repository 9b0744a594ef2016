/*
 * Singleton entry point the game drives, and a shared store of configuration and UI state that the
 * SDK's screens read through the getters and setters. initSDK must come first: it saves the keys
 * and binds the host through SdkUi.bindHost. Only when context then equals that activity does it
 * load the config URLs, the package channel id and the device info. Most UI methods capture
 * context on the calling thread and post their work through SdkUi.runOnMain, and floatView is only
 * touched inside those posted tasks. Listeners for login, recharge and certification stay in
 * fields that other screens fetch later.
 */
package com.zensatra.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensatra.sdk.activity.KfWebActivity;
import com.zensatra.sdk.activity.UserCenterInfoActivity;
import com.zensatra.sdk.dialog.BindIdentityDialog;
import com.zensatra.sdk.dialog.UserCenterDialog;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.model.AppConfigBean;
import com.zensatra.sdk.model.DataInfoInstance;
import com.zensatra.sdk.service.DialogRechargeSession;
import com.zensatra.sdk.service.JZLoginManager;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.DensityUtils;
import com.zensatra.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * SDK 对外入口（单例）：初始化、登录、注销、角色上报、支付、用户中心与悬浮入口，以及各界面共用的状态。
 */
public class JZYXSDK {

	/**
	 * Values of the "type" field of POST /sms/send.
	 */
	public static final String SMS_CODE_SEND_TYPE_LOGIN = "login";
	public static final String SMS_CODE_SEND_TYPE_BIND = "bind";
	public static final String SMS_CODE_SEND_TYPE_REGIST = "regist";

	/**
	 * volatile is what makes the double-checked locking in getInstance correct; without it another
	 * thread could see a reference to a half-built object.
	 */
	private static volatile JZYXSDK instance;

	/**
	 * Current host Activity. SdkUi.bindHost sets it, SdkUi clears it when that Activity is destroyed.
	 */
	public Activity context;

	private String appId;
	private String appKey;
	private String gameId;
	private String orientation;
	private boolean debug;
	private String wxAppId;
	private String qqAppId;
	private String channelId;
	private String promoteId;
	private String oneLoginAppId;
	private String onePassAppId;
	private boolean snsLogin;
	private boolean guestLogin;
	/**
	 * "onepass" opens the dialog login screens, "common" the activity ones.
	 */
	private String startType = "onepass";
	private String privacyUrl;
	private String protocolUrl;
	/**
	 * Stays 0 until initSDK reads the package channel id.
	 */
	private Long appPackageChannelId = 0L;
	private SysDeviceInfo sysDeviceInfo;
	/**
	 * "h5" selects WeChat H5 pay; any other value the WeChat app pay.
	 */
	private String weixinPayType = "";

	/**
	 * Holds the wrapper built by setLoginListener, not the game's own listener.
	 */
	private OnResultListener loginResultListener;
	private OnResultListener logoutResultListener;
	private OnResultListener bindResultListener;
	private OnResultListener certificationListener;
	private OnResultListener rechargeResultListener;

	private boolean showLoginView;
	private boolean getSkin;
	private int hasPwd;
	private String whoGoStartVc;
	private String buttonBgHex;
	private int buttonBgColor;
	private long lastClickTime;

	/**
	 * Floating entry to the user center, shown on the host while a user is logged in.
	 */
	private TextView floatView;

	/**
	 * The unlocked first check keeps later calls cheap; the second check inside the lock stops two
	 * racing first calls from each creating an instance.
	 */
	public static JZYXSDK getInstance() {
		if (instance == null) {
			synchronized (JZYXSDK.class) {
				if (instance == null) {
					instance = new JZYXSDK();
				}
			}
		}
		return instance;
	}

	public void initSDK(Activity activity, String appId, String appKey, String gameId, String orientation, boolean debug,
						String wxAppId, String qqAppId, OnResultListener listener) {
		// The keys are stored before the host check, so they are kept even when init then fails.
		this.appId = appId;
		this.appKey = appKey;
		this.gameId = gameId;
		this.orientation = orientation;
		this.debug = debug;
		this.wxAppId = wxAppId;
		this.qqAppId = qqAppId;
		SdkUi.bindHost(activity);
		// If binding did not leave this activity as context, init reports failure and the config,
		// channel and device info are never loaded.
		if (context != activity) {
			listener.onResult(Constants.JZYX_ACTION_RET_INIT_FAIL, "初始化失败：游戏页面不可用");
			return;
		}
		AppConfigBean config = AppUtil.getAppConfig(activity);
		// A missing config leaves the privacy and protocol URLs unchanged, which is null on a
		// first init.
		if (config != null) {
			privacyUrl = config.getPrivacyUrl();
			protocolUrl = config.getProtocolUrl();
		}
		appPackageChannelId = AppUtil.getAppPackageChannelId(activity);
		sysDeviceInfo = SysDeviceInfo.getInstance(activity);
		// The init mark is recorded before the game hears of success.
		MarkHelper.getInstance().mark(MarkConstants.SDK_INIT_SUCCESS);
		listener.onResult(Constants.JZYX_ACTION_RET_INIT_SUCCESS, "初始化成功");
	}

	/**
	 * Stored-token login: signs in without UI when the saved token is valid, else shows the login UI.
	 */
	public void login(OnResultListener listener) {
		setLoginListener(listener);
		// Runs against whatever host context holds now.
		JZLoginManager.getInstance().login(context);
	}

	/**
	 * Opens the login UI directly.
	 */
	public void quickLogin(OnResultListener listener) {
		setLoginListener(listener);
		JZLoginManager.getInstance().openLogin(context);
	}

	/**
	 * Keeps the game's listener; a successful login also shows the floating entry.
	 */
	private void setLoginListener(final OnResultListener listener) {
		// Each call replaces the earlier wrapper, so only the most recent game listener receives
		// login results.
		loginResultListener = new OnResultListener() {
			@Override
			public void onResult(Constants action, String message) {
				if (Constants.JZYX_ACTION_RET_LOGIN_SUCCESS == action) {
					// Only a login success shows the floating entry; every result is still passed
					// on unchanged.
					floatOnResume();
				}
				// A null game listener is allowed: the floating entry is still shown on success.
				if (listener != null) {
					listener.onResult(action, message);
				}
			}
		};
	}

	public void logout() {
		// User state is cleared first, then removal of the floating entry is posted; with no
		// logout listener set, nobody is told.
		JZUser.logout();
		removeView();
		if (logoutResultListener != null) {
			logoutResultListener.onResult(Constants.JZYX_ACTION_RET_LOGOUT_SUCCESS, "注销成功");
		}
	}

	/**
	 * Role report: event is "create_role" or "start_game"; the role goes to the tracker as ext_params.
	 */
	public void intoGame(String event, String roleId, String roleLevel, String roleName, String vipLevel) {
		JSONObject role = new JSONObject();
		// A null role field is left out of the object, because org.json's put with a null value
		// removes the key.
		try {
			role.put("role_id", roleId);
			role.put("role_level", roleLevel);
			role.put("role_name", roleName);
			role.put("vip_level", vipLevel);
		} catch (JSONException e) {
			Util.logE("intoGame", e);
		}
		// The event string is forwarded as given; no check limits it to the two documented values.
		MarkHelper.getInstance().mark(event, role.toString());
	}

	public void recharge(final Map<String, String> params, final OnResultListener listener) {
		// Stored so other screens can fetch it through getRechargeResultListener, besides being
		// passed to the session directly.
		rechargeResultListener = listener;
		// The host is read on the calling thread, so a host change before the posted task runs
		// does not redirect this payment; a null context is passed on as null.
		final Activity host = context;
		SdkUi.runOnMain(new Runnable() {
			@Override
			public void run() {
				DialogRechargeSession.start(host, params, listener);
			}
		});
	}

	public void openUserCenter() {
		final Activity host = context;
		// Without a host or a logged-in user the call does nothing and reports nothing.
		if (host == null || !JZUser.hasLogin()) {
			return;
		}
		SdkUi.runOnMain(new Runnable() {
			@Override
			public void run() {
				// Any startType other than "onepass", not only "common", opens the activity
				// screen.
				if ("onepass".equals(startType)) {
					new UserCenterDialog(host).show();
				} else {
					host.startActivity(new Intent(host, UserCenterInfoActivity.class));
				}
			}
		});
	}

	/**
	 * Real-name form the game requires: leaving it logs the user out, as during login.
	 */
	public void jzShowCertification() {
		showCertification(true);
	}

	/**
	 * Real-name form the user may skip: leaving it keeps the user signed in.
	 */
	public void jzBindCertification() {
		showCertification(false);
	}

	/**
	 * The same form; the bind result also goes to listener (the framework's function 105 callback).
	 */
	public void jzBindCertification(OnResultListener listener) {
		// The listener stays until replaced; the no-argument jzBindCertification leaves an earlier
		// one in place.
		certificationListener = listener;
		jzBindCertification();
	}

	public OnResultListener getCertificationListener() {
		return certificationListener;
	}

	private void showCertification(final boolean hasLogout) {
		final Activity host = context;
		if (host == null || !JZUser.hasLogin()) {
			return;
		}
		SdkUi.runOnMain(new Runnable() {
			@Override
			public void run() {
				BindIdentityDialog dialog = new BindIdentityDialog(host);
				// true comes from jzShowCertification, false from both jzBindCertification
				// variants.
				dialog.setHasLogout(hasLogout);
				dialog.show();
			}
		});
	}

	/**
	 * Activity results of the game activity: the UnionPay answer goes to the pay session that waits for it.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded; the session decides which request it handles, and
		// its boolean is returned as is.
		return DialogRechargeSession.onUnionActivityResult(requestCode, resultCode, data);
	}

	public void openCustomCenter() {
		final Activity host = context;
		if (host == null) {
			return;
		}
		SdkUi.runOnMain(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(host, KfWebActivity.class);
				// Title and page address both come from string resources, so changing the support
				// page needs no code change.
				intent.putExtra("title", Util.getText("jzyx_custom_center_title"));
				intent.putExtra("url", Util.getText("jzyx_custom_center_url"));
				host.startActivity(intent);
			}
		});
	}

	/**
	 * Shows the floating entry on the host while a user is logged in.
	 */
	public void floatOnResume() {
		SdkUi.runOnMain(new Runnable() {
			@Override
			public void run() {
				// Unlike the other UI methods, the host is read inside the posted task, so it is
				// the context current when the task runs.
				Activity host = context;
				if (!JZUser.hasLogin() || !SdkUi.isActivityUsable(host)) {
					return;
				}
				// The view is rebuilt when the host changed, because a view belongs to the
				// Activity it was created with and the old one sits in the previous host's decor
				// view.
				if (floatView == null || floatView.getContext() != host) {
					removeFloatView();
					floatView = new TextView(host);
					floatView.setText("SDK");
					floatView.setTextColor(Color.WHITE);
					floatView.setGravity(Gravity.CENTER);
					int padding = DensityUtils.dip2px(host, 8);
					floatView.setPadding(padding, padding, padding, padding);
					floatView.setBackground(AppUtil.getButtonDrawable());
					floatView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUserCenter();
						}
					});
					((ViewGroup) host.getWindow().getDecorView()).addView(floatView, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
				}
				// A view that already exists is only made visible again, which undoes
				// floatOnPause.
				floatView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void floatOnPause() {
		SdkUi.runOnMain(new Runnable() {
			@Override
			public void run() {
				if (floatView != null) {
					// Pausing hides the view but keeps it attached, so the next floatOnResume
					// shows it without adding it again.
					floatView.setVisibility(View.GONE);
				}
			}
		});
	}

	public void removeView() {
		SdkUi.runOnMain(new Runnable() {
			@Override
			public void run() {
				removeFloatView();
			}
		});
	}

	/**
	 * Must run on the main thread; both callers run it inside posted tasks. The field is cleared
	 * even when the view was never attached.
	 */
	private void removeFloatView() {
		if (floatView != null && floatView.getParent() != null) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
		}
		floatView = null;
	}

	public Activity getContext() {
		return context;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getGameId() {
		return gameId;
	}

	public String getOrientation() {
		return orientation;
	}

	public String getWxAppId() {
		return wxAppId;
	}

	public String getQqAppId() {
		return qqAppId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		// Changing the channel discards the cached promote id, so the next getPromoteId reads it
		// again for the new channel.
		this.channelId = channelId;
		// The promote id depends on the channel, so it is read again.
		this.promoteId = null;
	}

	/**
	 * Promote (ad) app id from the APK's channel data; "0" when there is none.
	 */
	public String getPromoteId() {
		// Cached once read; while context is null and nothing is cached this returns null rather
		// than "0".
		if (promoteId == null && context != null) {
			promoteId = Util.getAdAppId(context, channelId);
		}
		return promoteId;
	}

	public String getDeviceId() {
		return Util.getUniqueId(context);
	}

	public SysDeviceInfo getSysDeviceInfo() {
		return sysDeviceInfo;
	}

	public boolean isEmulator() {
		return AppUtil.isEmulator();
	}

	public Long getAppPackageChannelId() {
		return appPackageChannelId;
	}

	public String getPrivacyUrl() {
		return privacyUrl;
	}

	public String getProtocolUrl() {
		return protocolUrl;
	}

	public void openSNSLogin(boolean snsLogin) {
		this.snsLogin = snsLogin;
	}

	public boolean isSnsLogin() {
		return snsLogin;
	}

	public void openGuestLogin(boolean guestLogin) {
		this.guestLogin = guestLogin;
	}

	public String getOneLoginAppId() {
		return oneLoginAppId;
	}

	public void setOneLoginAppId(String oneLoginAppId) {
		this.oneLoginAppId = oneLoginAppId;
	}

	public void setOnePassAppId(String onePassAppId) {
		this.onePassAppId = onePassAppId;
	}

	public String getStartType() {
		return startType;
	}

	public void setStartType(String startType) {
		this.startType = startType;
	}

	public void setLogoutResultListener(OnResultListener listener) {
		this.logoutResultListener = listener;
	}

	public void setBindResultListener(OnResultListener listener) {
		this.bindResultListener = listener;
	}

	public OnResultListener getLoginResultListener() {
		return loginResultListener;
	}

	public OnResultListener getRechargeResultListener() {
		return rechargeResultListener;
	}

	public String getIdCode() {
		// Gives "" when no user is logged in.
		return JZUser.hasLogin() ? JZUser.getIdCode() : "";
	}

	public boolean isGuester() {
		// Only a logged-in user can count as a guest; the check builds a UserId on the current
		// host context.
		return JZUser.hasLogin() && new UserId(context).isGuest();
	}

	public String getWeixinPayType() {
		return weixinPayType;
	}

	/**
	 * Number of the last order (shared with DataInfoInstance).
	 */
	public String getOrderNo() {
		// The order number lives in DataInfoInstance, so a value set here is what other code
		// reading that instance sees, and the reverse.
		return DataInfoInstance.getInstance().getOrderNo();
	}

	public void setOrderNo(String orderNo) {
		DataInfoInstance.getInstance().setOrderNo(orderNo);
	}

	public boolean isShowLoginView() {
		return showLoginView;
	}

	public void setShowLoginView(boolean showLoginView) {
		this.showLoginView = showLoginView;
	}

	public boolean isGetSkin() {
		return getSkin;
	}

	public void setGetSkin(boolean getSkin) {
		this.getSkin = getSkin;
	}

	public int getHasPwd() {
		return hasPwd;
	}

	public void setHasPwd(int hasPwd) {
		this.hasPwd = hasPwd;
	}

	public String getWhoGoStartVc() {
		return whoGoStartVc;
	}

	public void setWhoGoStartVc(String whoGoStartVc) {
		this.whoGoStartVc = whoGoStartVc;
	}

	public String getButtonBgHex() {
		return buttonBgHex;
	}

	public void setButtonBgHex(String buttonBgHex) {
		this.buttonBgHex = buttonBgHex;
	}

	public int getButtonBgColor() {
		return buttonBgColor;
	}

	public void setButtonBgColor(int buttonBgColor) {
		this.buttonBgColor = buttonBgColor;
	}

	public long getLastClickTime() {
		return lastClickTime;
	}

	public void setLastClickTime(long lastClickTime) {
		// One value for the whole process, since the singleton holds a single field.
		this.lastClickTime = lastClickTime;
	}
}
