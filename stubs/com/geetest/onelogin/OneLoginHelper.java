// Stand-in for the Geetest OneLogin SDK (carrier one-tap sign-in), which no registry serves.
// A carrier can vouch for the number only when the device reports a SIM operator
// (TelephonyManager.getSimOperator() not empty): then requestToken shows the auth page (a dialog on
// the given activity, or OneLoginAuthActivity) and its login button answers onResult with
// {"status":200,"process_id","token","authcode"}; without one onResult gets errorCode -20200 and no page.
// Closing the page answers -20301 (back key) or -20302 (return button), the switch text -20303.
package com.geetest.onelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneLoginHelper {
	static final String TAG = "OneLogin";
	static final String ERROR_NO_CARRIER = "-20200";
	static final String ERROR_USER_BACK = "-20301";
	static final String ERROR_USER_RETURN = "-20302";
	static final String ERROR_SWITCH = "-20303";

	private static final OneLoginHelper instance = new OneLoginHelper();

	final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, AuthRegisterViewConfig> registerViews = new LinkedHashMap<>();
	private String appId;
	private boolean logEnable;
	/** The page of the latest requestToken, until it is dismissed. */
	private AuthPage page;

	public static OneLoginHelper with() {
		return instance;
	}

	public OneLoginHelper setLogEnable(boolean enable) {
		logEnable = enable;
		return this;
	}

	/** Accepted; this stand-in answers without waiting on a carrier, so there is nothing to time out. */
	public OneLoginHelper setRequestTimeout(int preTokenTimeout, int requestTokenTimeout) {
		return this;
	}

	/** Keeps the app id; the pre-fetch counts as valid while a SIM operator is reported. */
	public OneLoginHelper register(String appId) {
		this.appId = appId;
		log("register " + appId + ", carrier " + simOperator(appContext()));
		return this;
	}

	public OneLoginHelper addOneLoginRegisterViewConfig(String id, AuthRegisterViewConfig config) {
		registerViews.put(id, config);
		return this;
	}

	public boolean isPreGetTokenResultValidate() {
		return appId != null && !simOperator(appContext()).isEmpty();
	}

	/**
	 * networkType: "0" no network, "1" mobile data, "2" Wi-Fi without a SIM, "3" Wi-Fi with a SIM.
	 */
	public JSONObject getCurrentNetworkInfo(Context context) {
		String type = "0";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			boolean sim = !simOperator(context).isEmpty();
			if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					type = sim ? "1" : "0";
				} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					type = sim ? "3" : "2";
				}
			}
		} catch (SecurityException e) {
			log("no network permission: " + e.getMessage());
		}
		JSONObject json = new JSONObject();
		try {
			json.put("networkType", type);
			json.put("operatorType", simOperator(context));
		} catch (JSONException ignored) {
		}
		return json;
	}

	/** Opens the auth page in OneLoginAuthActivity (a new task, as there is no activity to show it on). */
	public void requestToken(OneLoginThemeConfig config, AbstractOneLoginListener listener) {
		final AuthPage request = newPage(config, listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				Context context = appContext();
				if (request != page || context == null) {
					return;
				}
				if (simOperator(context).isEmpty()) {
					failWithoutCarrier(request);
					return;
				}
				Intent intent = new Intent(context, OneLoginAuthActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/** Opens the auth page as a dialog on the activity. */
	public void requestToken(final Activity activity, OneLoginThemeConfig config, AbstractOneLoginListener listener) {
		final AuthPage request = newPage(config, listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (request != page) {
					return;
				}
				if (simOperator(activity).isEmpty()) {
					failWithoutCarrier(request);
					return;
				}
				request.showDialog(activity);
			}
		});
	}

	/** Closes the auth page; the listener gets no further answer for it. */
	public void dismissAuthActivity() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				AuthPage current = page;
				page = null;
				if (current != null) {
					current.close();
				}
			}
		});
	}

	public void removeOneLoginListener() {
		AuthPage current = page;
		if (current != null) {
			current.listener = null;
		}
	}

	private AuthPage newPage(OneLoginThemeConfig config, AbstractOneLoginListener listener) {
		AuthPage old = page;
		page = new AuthPage(config != null ? config : new OneLoginThemeConfig.Builder().build(), listener,
				new ArrayList<>(registerViews.values()));
		if (old != null) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					old.close();
				}
			});
		}
		return page;
	}

	private void failWithoutCarrier(AuthPage request) {
		page = null;
		request.sendFailure(ERROR_NO_CARRIER, "no SIM operator, the carrier cannot authenticate this number");
	}

	/** The page OneLoginAuthActivity should host, if one is waiting for it. */
	AuthPage pendingActivityPage() {
		AuthPage current = page;
		return current != null && !current.isShown() ? current : null;
	}

	void pageClosed(AuthPage closed) {
		if (page == closed) {
			page = null;
		}
	}

	void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	void log(String message) {
		if (logEnable) {
			Log.d(TAG, message);
		}
	}

	static String simOperator(Context context) {
		if (context == null) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getSimOperator();
		return operator == null ? "" : operator;
	}

	/** The application, found without an init call since the callers make none. */
	static Context appContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
