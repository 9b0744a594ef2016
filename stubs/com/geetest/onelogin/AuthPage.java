// Stand-in for the Geetest OneLogin SDK, which no registry serves: the auth page. Its views are built in
// code and carry the gt_one_login_* ids of the host's resources; it shows the masked number, the carrier
// slogan, the login button, the switch text and the privacy line with its clauses, lives in a dialog or in
// OneLoginAuthActivity, and answers the listener's onResult once.
package com.geetest.onelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.config.ProtocolShakeStyle;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.listener.OneLoginAuthCallback;
import com.geetest.onelogin.listener.OneLoginAuthListener;
import com.geetest.onelogin.view.LoadingImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.List;

final class AuthPage {
	final OneLoginThemeConfig config;
	volatile AbstractOneLoginListener listener;
	private final List<AuthRegisterViewConfig> registerViews;
	private final OneLoginHelper helper = OneLoginHelper.with();

	private Context context;
	private Dialog dialog;
	private Activity activity;
	private boolean shown;
	private boolean closed;
	private boolean answered;

	private FrameLayout root;
	private RelativeLayout navLayout;
	private RelativeLayout mainLayout;
	private RelativeLayout submitLayout;
	private RelativeLayout switchLayout;
	private RelativeLayout checkWrapper;
	private LinearLayout privacyLayout;
	private TextView numberView;
	private TextView sloganView;
	private TextView loginButton;
	private TextView switchView;
	private TextView privacyView;
	private CheckBox checkBox;
	private ImageView backImage;
	private ImageView logoImage;
	private LoadingImageView loadingView;
	private View clausePage;
	private WebView clauseWeb;

	AuthPage(OneLoginThemeConfig config, AbstractOneLoginListener listener, List<AuthRegisterViewConfig> registerViews) {
		this.config = config;
		this.listener = listener;
		this.registerViews = registerViews;
	}

	boolean isShown() {
		return shown;
	}

	void showDialog(Activity host) {
		shown = true;
		context = host;
		build();
		dialog = new Dialog(host) {
			@Override
			public void onBackPressed() {
				back();
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				AbstractOneLoginListener l = listener;
				if (l != null) {
					l.onAuthDialogFocusChanged(this, hasFocus);
				}
			}

			@Override
			protected void onStop() {
				super.onStop();
				hostGone();
			}
		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(root);
		sizeWindow(dialog.getWindow());
		AbstractOneLoginListener l = listener;
		if (l != null) {
			l.onAuthDialogCreate(dialog);
			viewInit(l);
			l.actionBeforeAuthDialogShow(dialog);
		}
		if (closed) {
			return;
		}
		dialog.show();
		l = listener;
		if (l != null) {
			l.actionAfterAuthDialogShow(dialog);
			l.onRequestTokenSecurityPhone(maskedNumber());
		}
	}

	void attachActivity(Activity host) {
		shown = true;
		context = host;
		activity = host;
		build();
		host.setContentView(root);
		sizeWindow(host.getWindow());
		AbstractOneLoginListener l = listener;
		if (l != null) {
			l.onAuthActivityCreate(host);
			viewInit(l);
			l.onRequestTokenSecurityPhone(maskedNumber());
		}
	}

	void permissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AbstractOneLoginListener l = listener;
		if (l != null) {
			l.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/** Back key: leaves a clause page, otherwise closes the page as the user's choice. */
	void back() {
		if (clausePage != null) {
			closeClause();
		} else {
			userClosed(OneLoginHelper.ERROR_USER_BACK);
		}
	}

	void close() {
		if (closed) {
			return;
		}
		closed = true;
		helper.pageClosed(this);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/** The dialog or activity went away without close(). */
	void hostGone() {
		if (!closed) {
			closed = true;
			helper.pageClosed(this);
		}
	}

	void sendFailure(String errorCode, String description) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", 500);
			json.put("errorCode", errorCode);
			json.put("errorDesc", description);
		} catch (JSONException ignored) {
		}
		send(json);
	}

	private void send(JSONObject json) {
		if (answered) {
			return;
		}
		answered = true;
		helper.log("onResult " + json);
		AbstractOneLoginListener l = listener;
		if (l != null) {
			l.onResult(json);
		}
	}

	private void userClosed(String errorCode) {
		close();
		sendFailure(errorCode, "the user closed the auth page");
	}

	private void login() {
		if (answered || closed) {
			return;
		}
		if (checkBox.isChecked()) {
			fetchToken();
			return;
		}
		OneLoginAuthListener authListener = config.oneLoginAuthListener;
		if (authListener == null) {
			shakePrivacy();
			Toast.makeText(context, "请先阅读并同意服务条款", Toast.LENGTH_SHORT).show();
			return;
		}
		authListener.onOLAuthListener(context, new OneLoginAuthCallback() {
			@Override
			public void onOLAuthCallback(final boolean agreed) {
				helper.runOnMain(new Runnable() {
					@Override
					public void run() {
						if (agreed && !closed && !answered) {
							checkBox.setChecked(true);
							fetchToken();
						}
					}
				});
			}
		});
	}

	/** The carrier is asked again at the tap: without a SIM operator the number cannot be vouched for. */
	private void fetchToken() {
		String operator = OneLoginHelper.simOperator(context);
		if (operator.isEmpty()) {
			sendFailure(OneLoginHelper.ERROR_NO_CARRIER, "no SIM operator, the carrier cannot authenticate this number");
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		submitLayout.setEnabled(false);
		JSONObject json = new JSONObject();
		try {
			json.put("status", 200);
			json.put("process_id", randomHex(16));
			// Here the token, process_id and authcode are random hex from SecureRandom. In the
			// Geetest OneLogin SDK they come from the carrier's authentication of the
			// mobile-network number.
			json.put("token", randomHex(32));
			json.put("authcode", randomHex(8));
			json.put("operatorType", operator);
		} catch (JSONException ignored) {
		}
		send(json);
	}

	private void switchAccount() {
		sendFailure(OneLoginHelper.ERROR_SWITCH, "the user chose another way to log in");
	}

	private void viewInit(AbstractOneLoginListener l) {
		l.onAuthActivityViewInit(numberView, sloganView, loginButton, null, null, switchView, checkBox, navLayout,
				mainLayout, null, switchLayout, privacyLayout, checkWrapper, null, logoImage, null, loadingView, null,
				null, null, backImage, root);
	}

	private void sizeWindow(Window window) {
		if (window == null) {
			return;
		}
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (!config.isDialogTheme) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return;
		}
		window.setLayout(config.dialogWidth > 0 ? dp(config.dialogWidth) : ViewGroup.LayoutParams.WRAP_CONTENT,
				config.dialogHeight > 0 ? dp(config.dialogHeight) : ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(config.isDialogBottom ? Gravity.BOTTOM : Gravity.CENTER);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.x = dp(config.dialogX);
		attributes.y = dp(config.dialogY);
		window.setAttributes(attributes);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void build() {
		root = new FrameLayout(context);
		root.setId(id("gt_one_login_root_layout"));
		Drawable background = drawable(config.authBGImgPath);
		root.setBackground(background != null ? background : new ColorDrawable(Color.WHITE));

		RelativeLayout secondRoot = new RelativeLayout(context);
		secondRoot.setId(id("gt_one_login_second_root_layout"));
		root.addView(secondRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		navLayout = new RelativeLayout(context);
		navLayout.setId(id("gt_one_login_nav_layout"));
		navLayout.setBackgroundColor(color(config.navColor, Color.TRANSPARENT));
		navLayout.setVisibility(config.navHidden ? View.GONE : View.VISIBLE);
		secondRoot.addView(navLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(config.navHeight)));

		backImage = new ImageView(context);
		backImage.setId(View.generateViewId());
		backImage.setImageDrawable(drawableOr(config.navReturnImgPath, android.R.drawable.ic_menu_close_clear_cancel));
		backImage.setVisibility(config.navReturnImgHidden ? View.GONE : View.VISIBLE);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userClosed(OneLoginHelper.ERROR_USER_RETURN);
			}
		});
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(dp(config.navReturnImgWidth), dp(config.navReturnImgHeight));
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backParams.leftMargin = dp(config.navReturnImgOffsetX);
		navLayout.addView(backImage, backParams);

		mainLayout = new RelativeLayout(context);
		mainLayout.setId(id("gt_one_login_main_layout"));
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainParams.addRule(RelativeLayout.BELOW, navLayout.getId());
		secondRoot.addView(mainLayout, mainParams);

		logoImage = new ImageView(context);
		Drawable logo = drawable(config.logoImgPath);
		logoImage.setImageDrawable(logo);
		logoImage.setVisibility(logo == null || config.logoHidden ? View.GONE : View.VISIBLE);
		place(logoImage, dp(config.logoWidth), dp(config.logoHeight), config.logoOffsetY, config.logoOffsetYB, config.logoOffsetX);

		String[] carrier = carrier(OneLoginHelper.simOperator(context));
		numberView = text(id("gt_one_login_number_tv"), maskedNumber(), config.numberColor, Color.BLACK, config.numberSize);
		if (config.numberTypeface != null) {
			numberView.setTypeface(config.numberTypeface);
		}
		place(numberView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				config.numberOffsetY, config.numberOffsetYB, config.numberOffsetX);
		sloganView = text(id("gt_one_login_login_tv"), carrier[0], config.sloganColor, Color.GRAY, config.sloganSize);
		place(sloganView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				config.sloganOffsetY, config.sloganOffsetYB, config.sloganOffsetX);

		submitLayout = new RelativeLayout(context);
		submitLayout.setId(id("gt_one_login_submit_layout"));
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		loginButton = text(id("gt_one_login_submit_tv"), config.logBtnText, config.logBtnTextColor, Color.WHITE, config.logBtnTextSize);
		RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		centered.addRule(RelativeLayout.CENTER_IN_PARENT);
		submitLayout.addView(loginButton, centered);
		loadingView = new LoadingImageView(context);
		loadingView.setImageDrawable(drawable(config.loadingImgPath));
		loadingView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(dp(config.loadingWidth), dp(config.loadingHeight));
		loadingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		loadingParams.addRule(RelativeLayout.CENTER_VERTICAL);
		loadingParams.rightMargin = dp(config.loadingOffsetRight);
		submitLayout.addView(loadingView, loadingParams);
		place(submitLayout, dp(config.logBtnWidth), dp(config.logBtnHeight), config.logBtnOffsetY, config.logBtnOffsetYB,
				config.logBtnOffsetX);

		switchLayout = new RelativeLayout(context);
		switchLayout.setId(id("gt_one_login_switch_layout"));
		switchLayout.setVisibility(config.switchHidden ? View.GONE : View.VISIBLE);
		switchView = text(id("gt_one_login_switch_tv"), config.switchText, config.switchColor, Color.DKGRAY, config.switchSize);
		switchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchAccount();
			}
		});
		RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switchParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		switchLayout.addView(switchView, switchParams);
		place(switchLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				config.switchOffsetY, config.switchOffsetYB, config.switchOffsetX);

		privacyLayout = new LinearLayout(context);
		privacyLayout.setId(id("gt_one_login_privacy_ll"));
		privacyLayout.setOrientation(LinearLayout.HORIZONTAL);
		checkWrapper = new RelativeLayout(context);
		checkWrapper.setId(id("gt_one_login_check_wrapper"));
		checkBox = new CheckBox(context);
		checkBox.setId(id("gt_one_login_check"));
		Drawable checked = drawable(config.privacyCheckedImg);
		Drawable unchecked = drawable(config.privacyUncheckedImg);
		if (checked != null && unchecked != null) {
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] {android.R.attr.state_checked}, checked);
			states.addState(new int[0], unchecked);
			checkBox.setButtonDrawable(states);
		}
		checkBox.setChecked(config.privacyChecked);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showLoginButtonState();
				AbstractOneLoginListener l = listener;
				if (l != null) {
					l.onPrivacyCheckBoxClick(isChecked);
				}
			}
		});
		RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(dp(config.privacyCheckWidth), dp(config.privacyCheckHeight));
		checkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		checkWrapper.addView(checkBox, checkParams);
		LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		wrapperParams.leftMargin = dp(config.privacyCheckOffsetX);
		wrapperParams.topMargin = dp(config.privacyCheckOffsetY);
		wrapperParams.rightMargin = dp(4);
		privacyLayout.addView(checkWrapper, wrapperParams);
		privacyView = text(id("gt_one_login_param_tv"), privacyText(carrier[1]), config.privacyBaseColor, Color.GRAY,
				config.privacyTextSize);
		privacyView.setGravity(config.privacyTextGravity);
		privacyView.setLineSpacing(config.privacyLineSpacingAdd, config.privacyLineSpacingMult);
		privacyView.setMovementMethod(LinkMovementMethod.getInstance());
		privacyView.setHighlightColor(Color.TRANSPARENT);
		privacyLayout.addView(privacyView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		place(privacyLayout, dp(config.privacyLayoutWidth), ViewGroup.LayoutParams.WRAP_CONTENT, config.privacyOffsetY,
				config.privacyOffsetYB, config.privacyOffsetX);
		showLoginButtonState();

		for (AuthRegisterViewConfig registered : registerViews) {
			View view = registered.getView();
			if (view == null) {
				continue;
			}
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			if (registered.getRootViewId() == AuthRegisterViewConfig.ROOT_VIEW_TITLE_BAR) {
				navLayout.addView(view);
			} else {
				mainLayout.addView(view);
			}
		}
	}

	private void showLoginButtonState() {
		boolean isChecked = checkBox.isChecked();
		Drawable background = drawable(isChecked ? config.logBtnCheckedImg : config.logBtnUncheckedImg);
		if (background == null) {
			GradientDrawable plain = new GradientDrawable();
			plain.setColor(isChecked ? Color.rgb(0x3D, 0x7B, 0xFF) : Color.rgb(0x9D, 0xBB, 0xFF));
			plain.setCornerRadius(dp(config.logBtnHeight) / 2f);
			background = plain;
		}
		submitLayout.setBackground(background);
		if (config.logBtnDisableIfUnChecked) {
			submitLayout.setEnabled(isChecked);
		}
	}

	/**
	 * The three clauses, each as text before, 《name》 linking to its url, and text after. The carrier's
	 * terms fill the third name when it is empty, and follow the clauses otherwise.
	 */
	private CharSequence privacyText(String carrierTerms) {
		String[] texts = config.privacyClauseTexts;
		SpannableStringBuilder out = new SpannableStringBuilder();
		for (int i = 0; i < 3; i++) {
			String name = texts[i * 4 + 1];
			String url = texts[i * 4 + 2];
			out.append(nonNull(texts[i * 4]));
			if (i == 2 && TextUtils.isEmpty(name)) {
				name = carrierTerms;
				url = "";
				carrierTerms = null;
			}
			appendClause(out, name, url);
			out.append(nonNull(texts[i * 4 + 3]));
		}
		if (carrierTerms != null) {
			out.append("和");
			appendClause(out, carrierTerms, "");
		}
		return out;
	}

	private void appendClause(SpannableStringBuilder out, final String name, final String url) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		final int clauseColor = color(config.privacyClauseColor, Color.BLUE);
		int start = out.length();
		out.append(config.privacyAddFrenchQuotes ? "《" + name + "》" : name);
		out.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openClause(name, url);
			}

			@Override
			public void updateDrawState(TextPaint paint) {
				paint.setColor(clauseColor);
				paint.setUnderlineText(false);
			}
		}, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** Shows the clause in the same window, under gt_one_login_web_bg_layout; back returns to the form. */
	private void openClause(String title, String url) {
		if (closed || clausePage != null) {
			return;
		}
		LinearLayout page = new LinearLayout(context);
		page.setId(id("gt_one_login_web_bg_layout"));
		page.setOrientation(LinearLayout.VERTICAL);
		page.setBackgroundColor(Color.WHITE);
		RelativeLayout nav = new RelativeLayout(context);
		ImageView back = new ImageView(context);
		back.setImageDrawable(drawableOr(config.webNavReturnImgPath, android.R.drawable.ic_menu_revert));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeClause();
			}
		});
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(dp(config.webNavReturnImgWidth),
				dp(config.webNavReturnImgHeight));
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backParams.leftMargin = dp(config.webNavReturnImgOffsetX);
		nav.addView(back, backParams);
		TextView titleView = text(id("gt_one_login_nav_title"), title, 0, Color.BLACK, 17);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		nav.addView(titleView, titleParams);
		page.addView(nav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(49)));
		clauseWeb = new WebView(context);
		if (TextUtils.isEmpty(url)) {
			clauseWeb.loadDataWithBaseURL(null, "<p>" + TextUtils.htmlEncode(title) + "</p>", "text/html", "utf-8", null);
		} else {
			clauseWeb.loadUrl(url);
		}
		page.addView(clauseWeb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		clausePage = page;
		setContent(page);
	}

	private void closeClause() {
		if (clausePage == null) {
			return;
		}
		clausePage = null;
		setContent(root);
		clauseWeb.destroy();
		clauseWeb = null;
	}

	private void setContent(View view) {
		if (dialog != null) {
			dialog.setContentView(view);
		} else if (activity != null) {
			activity.setContentView(view);
		}
	}

	private void shakePrivacy() {
		TranslateAnimation shake = config.protocolShakeStyle == ProtocolShakeStyle.SHAKE_VERTICAL
				? new TranslateAnimation(0, 0, 0, dp(4)) : new TranslateAnimation(0, dp(6), 0, 0);
		shake.setDuration(60);
		shake.setRepeatCount(5);
		shake.setRepeatMode(Animation.REVERSE);
		privacyLayout.startAnimation(shake);
	}

	private void place(View view, int width, int height, int offsetY, int offsetYB, int offsetX) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		if (offsetYB > 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = dp(offsetYB);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = dp(offsetY);
		}
		if (offsetX > 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin = dp(offsetX);
		} else {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		mainLayout.addView(view, params);
	}

	private TextView text(int viewId, CharSequence value, int color, int defaultColor, int sizeSp) {
		TextView view = new TextView(context);
		view.setId(viewId);
		view.setText(value);
		view.setTextColor(color(color, defaultColor));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		return view;
	}

	/** The number the SIM reports, with its middle four digits hidden; all stars when it reports none. */
	private String maskedNumber() {
		String number = null;
		try {
			// This stub masks the SIM's own line number, read through TelephonyManager. In the
			// OneLogin SDK the masked number comes from the carrier.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			number = tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			helper.log("no permission to read the number: " + e.getMessage());
		}
		String digits = number == null ? "" : number.replaceAll("\\D", "");
		if (digits.length() < 11) {
			return "***********";
		}
		digits = digits.substring(digits.length() - 11);
		return digits.substring(0, 3) + "****" + digits.substring(7);
	}

	/** Slogan and terms name of the carrier behind the SIM operator code. */
	private static String[] carrier(String operator) {
		switch (operator) {
			case "46000":
			case "46002":
			case "46004":
			case "46007":
			case "46008":
				return new String[] {"中国移动提供认证服务", "中国移动认证服务条款"};
			case "46001":
			case "46006":
			case "46009":
				return new String[] {"中国联通提供认证服务", "联通统一认证服务条款"};
			case "46003":
			case "46005":
			case "46011":
				return new String[] {"中国电信提供认证服务", "天翼账号服务与隐私协议"};
			default:
				return new String[] {"运营商提供认证服务", "运营商认证服务条款"};
		}
	}

	private int id(String name) {
		int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
		return id != 0 ? id : View.generateViewId();
	}

	private Drawable drawable(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		Resources resources = context.getResources();
		int id = resources.getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			id = resources.getIdentifier(name, "mipmap", context.getPackageName());
		}
		try {
			return id == 0 ? null : context.getDrawable(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private Drawable drawableOr(String name, int fallback) {
		Drawable found = drawable(name);
		return found != null ? found : context.getDrawable(fallback);
	}

	/** A colour resource id (package 0x7f or 0x01), or else the colour itself; 0 means unset. */
	private int color(int value, int defaultColor) {
		if (value == 0) {
			return defaultColor;
		}
		int resourcePackage = value >>> 24;
		if (resourcePackage != 0x7f && resourcePackage != 0x01) {
			return value;
		}
		try {
			return context.getColor(value);
		} catch (Resources.NotFoundException e) {
			return value;
		}
	}

	private int dp(float value) {
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}

	private static String randomHex(int bytes) {
		byte[] data = new byte[bytes];
		new SecureRandom().nextBytes(data);
		StringBuilder out = new StringBuilder();
		for (byte b : data) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}
}
