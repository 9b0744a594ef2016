/*
 * Demo screen that drives the channel adapter directly. onCreate loads the config, creates the
 * adapter factory, forwards the application and activity hooks, registers result callbacks on the
 * SDK singleton, shows a loading dialog and then starts SDK init, whose callback dismisses the
 * dialog. Buttons map to login, logout, role report, three payments and exit, and every outcome
 * arrives later through a notifier and is shown as text. Lifecycle, result, permission and
 * configuration callbacks go to the adapter after the super call, except onDestroy, which forwards
 * before it.
 */
package com.example.myapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.jizhigame.AdapterFactory;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.utility.AppConfig;

/**
 * 渠道接入演示界面：做框架该做的事（初始化、转发生命周期、登录、支付、上报角色、退出），结果显示在 tv_userInfo。
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in onCreate before anything else uses it; every SDK action and forwarded lifecycle
	 * hook goes through it.
	 */
	private IAdapterFactory factory;
	private TextView tvUserInfo;
	private EditText enterGoodsId;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// R 的静态初始化要用 ActivityAdapter 的 Context，所以必须先于任何 R 的使用
		AppConfig.getInstance().init(getApplicationContext());
		factory = new AdapterFactory();
		// Application-level init is forwarded before the activity's own onCreate hook.
		factory.adtActivity().onApplicationInit(getApplicationContext());
		factory.adtActivity().onCreate(this);

		setContentView(R.layout.activity_main);
		tvUserInfo = findViewById(R.id.tv_userInfo);
		enterGoodsId = findViewById(R.id.enterGoodsId);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.btn_pay_1fen).setOnClickListener(this);
		findViewById(R.id.btn_pay_1yuan).setOnClickListener(this);
		findViewById(R.id.btn_payForYou).setOnClickListener(this);
		findViewById(R.id.btn_uprole).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);

		// Notifiers are registered before init is started, so the init callback is already in
		// place whenever init reports.
		setNotifiers();
		// The dialog cannot be cancelled by the user and stays up until the init notifier fires,
		// on success or failure.
		showLoading();
		factory.adtSdk().init(this);
	}

	private void setNotifiers() {
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
				// Dismissed on both outcomes; dismissLoading and showInfo post to the UI thread,
				// so these callbacks may run on any thread.
				dismissLoading();
				showInfo("初始化成功");
			}

			@Override
			public void onFailed(String message, String trace) {
				dismissLoading();
				showInfo("初始化失败 " + message);
			}
		});
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				showInfo("登录成功 uid=" + userInfo.getUID() + " token=" + userInfo.getToken());
			}

			@Override
			public void onCancel() {
				showInfo("登录取消");
			}

			@Override
			public void onFailed(String message, String trace) {
				showInfo("登录失败 " + message);
			}
		});
		QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				showInfo("切换账号成功 uid=" + userInfo.getUID() + " token=" + userInfo.getToken());
			}

			@Override
			public void onCancel() {
				showInfo("切换账号取消");
			}

			@Override
			public void onFailed(String message, String trace) {
				showInfo("切换账号失败 " + message);
			}
		});
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				// A successful logout clears the text view.
				showInfo("");
			}

			@Override
			public void onFailed(String message, String trace) {
				showInfo("注销失败 " + message);
			}
		});
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
				showInfo("支付成功 sdkOrderID=" + sdkOrderID + " cpOrderID=" + cpOrderID);
			}

			@Override
			public void onCancel(String cpOrderID) {
				showInfo("支付取消 cpOrderID=" + cpOrderID);
			}

			@Override
			public void onFailed(String cpOrderID, String message, String trace) {
				showInfo("支付失败 cpOrderID=" + cpOrderID + " " + message);
			}
		});
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
			@Override
			public void onSuccess() {
				// Exit success closes the activity, which then reaches onDestroy and its
				// forwarding.
				finish();
			}

			@Override
			public void onFailed(String message, String trace) {
				showInfo("退出失败 " + message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_login) {
			factory.adtUser().login(this);
		} else if (id == R.id.btn_logout) {
			factory.adtUser().logout(this);
		} else if (id == R.id.btn_uprole) {
			// Reports the fixed demo role; the same role is also attached to every payment.
			factory.adtUser().setGameRoleInfo(this, roleInfo(), false);
		} else if (id == R.id.btn_pay_1fen) {
			// 0.01 for the one-fen item and 1.0 for the one-yuan item, matching the button labels.
			pay("1", "1分测试商品", 0.01);
		} else if (id == R.id.btn_pay_1yuan) {
			pay("2", "1元测试商品", 1.0);
		} else if (id == R.id.btn_payForYou) {
			// The goods id is the trimmed text field, so an empty field sends an empty id; the
			// amount is fixed at 1.0.
			pay(enterGoodsId.getText().toString().trim(), "指定商品", 1.0);
		} else if (id == R.id.btn_exit) {
			factory.adtSdk().exit(this);
		}
	}

	/**
	 * Builds a one-item order and hands it to the pay adapter with the current uid and the demo
	 * role; the result comes back through the PayNotifier.
	 */
	private void pay(String goodsId, String goodsName, double amount) {
		// One timestamp feeds both order ids, e.g. now = 1234 gives "cp1234" for the cp order and
		// "qk1234" for the other id, so the two can be matched.
		long now = System.currentTimeMillis();
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setCpOrderID("cp" + now);
		orderInfo.setGoodsID(goodsId);
		orderInfo.setGoodsName(goodsName);
		orderInfo.setCount(1);
		orderInfo.setAmount(amount);
		orderInfo.setExtrasParams("demo");
		UserInfo userInfo = factory.adtUser().getUserInfo(this);
		// When no user info is available, the payment goes out with an empty uid.
		String uid = userInfo == null ? "" : userInfo.getUID();
		factory.adtPay().pay(this, "qk" + now, uid, orderInfo, roleInfo());
	}

	/**
	 * Returns a new fixed role on each call; every field is a string, including the levels,
	 * balance and create time.
	 */
	private GameRoleInfo roleInfo() {
		GameRoleInfo roleInfo = new GameRoleInfo();
		roleInfo.setServerID("1");
		roleInfo.setServerName("测试1服");
		roleInfo.setGameRoleID("10001");
		roleInfo.setGameRoleName("测试角色");
		roleInfo.setGameUserLevel("1");
		roleInfo.setVipLevel("0");
		roleInfo.setGameBalance("0");
		roleInfo.setPartyName("测试帮派");
		roleInfo.setRoleCreateTime("1700000000");
		return roleInfo;
	}

	/**
	 * Posts to the UI thread so notifiers on any thread can update the view; the last post to run
	 * wins.
	 */
	private void showInfo(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvUserInfo.setText(text);
			}
		});
	}

	/**
	 * Called only from onCreate, so it runs on the UI thread. The frame animation starts only if
	 * the image resolves to an AnimationDrawable.
	 */
	private void showLoading() {
		loadingDialog = new Dialog(this, R.style.qk_game_style_loading);
		loadingDialog.setContentView(R.layout.qk_game_view_loading);
		loadingDialog.setCancelable(false);
		ImageView img = loadingDialog.findViewById(R.id.qk_img_loading);
		img.setImageResource(R.drawable.qk_game_loading);
		Drawable frames = img.getDrawable();
		if (frames instanceof AnimationDrawable) {
			((AnimationDrawable) frames).start();
		}
		loadingDialog.show();
	}

	private void dismissLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The guard makes repeated or late calls harmless, e.g. after onDestroy has
				// already dismissed the dialog.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle hook is forwarded only after the super call has run.
		factory.adtActivity().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		factory.adtActivity().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		factory.adtActivity().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		factory.adtActivity().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		factory.adtActivity().onStop(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog does not outlive the window it is attached
		// to.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Unlike the other hooks, the adapter is told before super.onDestroy.
		factory.adtActivity().onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents, activity results, permission results and configuration changes are passed
		// through unchanged so the adapter can act on its own requests.
		factory.adtActivity().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		factory.adtActivity().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		factory.adtActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		factory.adtActivity().onConfigurationChanged(newConfig);
	}
}
