/*
 * Shows the SDK's login entry screen and sends the user down one sign-in path: phone number entry,
 * the account screen, QQ, WeChat, TapTap or OneLogin one-tap login. The QQ, WeChat, TapTap and
 * phone-check actions first pass through confirmStartPrivacy. When the agreement checkbox is
 * unchecked, it shows a confirmation dialog and reruns the same action once the user agrees. QQ
 * login is split in two: qqLogin starts authorization and stores the token in mTencent, and
 * onActivityResult reads that token and hands it to JZLoginService; TapTap and OneLogin results
 * arrive through callbacks that also end in JZLoginService. The nested OneLoginAuthController
 * tracks the OneLogin authorization window and runs at most one pending privacy confirmation
 * against it.
 */
package com.zensatra.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.listener.OneLoginAuthCallback;
import com.geetest.onelogin.listener.OneLoginAuthListener;
import com.zensatra.sdk.common.JZAccountStore;
import com.zensatra.sdk.core.ConfigInfo;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.dialog.PrivacyConfirmationDialog;
import com.zensatra.sdk.LoginLayoutHelper;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.HrefToWebView;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.DensityUtils;
import com.zensatra.sdk.utils.Util;
import com.zensatra.sdk.utils.toast.Toaster;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.AuthAgent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    /**
     * Name of the screen that opened this one. It is read from the "fromFlag" extra, then replaced
     * in initUI by JZYXSDK.getWhoGoStartVc when that is non-null. It picks the back button's
     * visibility and destination.
     */
    private String flag = "";
    private JZLoginService service;
    private Tencent mTencent;
    private CheckBox checkBox;
    /**
     * Kept as a field because the QQ result comes back through onActivityResult, which hands it to
     * the same listener that qqLogin created.
     */
    private IUiListener loginListener;
    /**
     * Dialog currently shown by confirmStartPrivacy, or null. It lets a repeated tap reuse the
     * open dialog instead of stacking another, and lets onDestroy dismiss it.
     */
    private PrivacyConfirmationDialog privacyConfirmationDialog;

    /**
     * Number passed in the "phoneNumber" extra; a blank value becomes the empty string, a
     * non-blank one is pre-filled into the input with spaces.
     */
    private String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The size type is set before the layout is inflated and before super.onCreate runs.
        setSizeType("common");
        View v = getLayoutInflater()
                .inflate(
                        Util.getResourceId("jzyx_activity_start_v2",
                                "layout"),
                        null);

        setContentView(v);
        // Extras are optional; without them flag keeps its empty default and phoneNumber is not
        // assigned.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            flag = extras.getString("fromFlag");
            phoneNumber = extras.getString("phoneNumber");
            if (Util.isBlank(phoneNumber)) {
                phoneNumber = "";
            }
        }
        // 创建QQ登录实例
        mTencent =
                Tencent.createInstance(JZYXSDK.getInstance().getQqAppId(),
                        this);
        service = new JZLoginService();
        super.onCreate(savedInstanceState);

        // OneLogin is registered only when an app id is configured; the phone button applies a
        // stricter length check before actually using one-tap login.
        if(Util.isNotBlank(JZYXSDK.getInstance().getOneLoginAppId())){
            //一键登录进行配置
            OneLoginHelper.with().setLogEnable(false).register(JZYXSDK.getInstance().getOneLoginAppId());
        }

        initUI();
    }

    private void initUI() {

        ImageButton reBtn =
                findViewById(Util.getResourceId(
                        "jzyx_window_back", "id"));

        // 获取前一个activity的标识
        if (JZYXSDK.getInstance().getWhoGoStartVc() != null) {
            flag = JZYXSDK.getInstance().getWhoGoStartVc();
        }

        // 读取本地已登录账号
        JZAccountStore jzAccountStore = new JZAccountStore(JZYXSDK.getInstance()
                .context);
        ArrayList<String> accountList = jzAccountStore.getAccountArray();

        // 是否显示返回按钮
        if (Util.isBlank(flag) || accountList.isEmpty()) {
            // The back button is hidden when no previous screen is known or no account has been
            // saved locally; INVISIBLE keeps its space in the layout.
            reBtn.setVisibility(View.INVISIBLE);
        }

        if (reBtn != null) {
            reBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    // Only a flag of "SelectActivity" returns to SelectActivity, tagged as coming
                    // from StartActivity; a blank or any other flag opens CommonLoginActivity.
                    // This screen finishes in every case.
                    if (Util.isBlank(flag)) {
                        Intent intent = new Intent(StartActivity.this,
                                CommonLoginActivity.class);
                        startActivity(intent);
                    } else {
                        if ("SelectActivity".equals(flag)) {
                            Intent intent =
                                    new Intent(StartActivity.this,
                                            SelectActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("fromFlag", "StartActivity");
                            intent.putExtras(bundle);

                            StartActivity.this.startActivity(intent);
                        } else {
                            Intent intent =
                                    new Intent(StartActivity.this,
                                            CommonLoginActivity.class);
                            startActivity(intent);
                        }
                    }
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        ImageButton closeBtn =
                findViewById(Util.getResourceId(
                        "jzyx_window_close", "id"));

        if (closeBtn != null) {
            closeBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    // Closing with no logged-in user reports JZYX_ACTION_RET_LOGIN_CANCEL to the
                    // SDK's login result listener before finishing; with a user logged in it only
                    // finishes.
                    if (!JZUser.hasLogin()) {
                        JZYXSDK.getInstance()
                                .getLoginResultListener()
                                .onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL,
                                        Util.getText("jzyx_login_cancel"));
                    }
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        checkBox =
                findViewById(Util.getResourceId(
                        "jzyx_common_login_check", "id"));
        if (checkBox != null) {
            // 设置条款
            String content =
                    "我已阅读并同意"
                            + "<a color=\"#999999\" href='"
                            + AppUtil.getProtocolUrl(JZYXSDK.getInstance()
                                    .context)
                            + "'>《用户协议》</a>"
                            + "和"
                            + "<a href='"
                            + AppUtil.getPrivacyUrl(JZYXSDK.getInstance()
                                    .context) + "'>《隐私政策》</a>";

            // The text is HTML with two links built from AppUtil's protocol and privacy URLs.
            // LinkMovementMethod makes the links tappable, and HrefToWebView.gotoWebProtocolView
            // is then applied to the same checkbox.
            checkBox.setText(content);
            checkBox.setMovementMethod(LinkMovementMethod.getInstance());
            new HrefToWebView().gotoWebProtocolView(StartActivity.this,
                    checkBox, true);

            // The box is checked here only when ConfigInfo.isHasCheckPrivacy is true; otherwise it
            // keeps the state from the layout.
            if (ConfigInfo.getInstance().isHasCheckPrivacy()) {
                checkBox.setChecked(ConfigInfo.getInstance().isHasCheckPrivacy());
            }
        }

        Button phoneBtn =
                findViewById(Util.getResourceId(
                        "jzyx_start_btn_mobile", "id"));

        if (phoneBtn != null) {
            phoneBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    // One-tap login is used only when a OneLogin app id is set and longer than 16
                    // characters. Otherwise the user goes to PhoneInputActivity tagged
                    // "PhoneInputActivity" and this screen finishes; showOneLogin finishes this
                    // screen itself.
                    if(Util.isNotBlank(JZYXSDK.getInstance().getOneLoginAppId())&& JZYXSDK.getInstance().getOneLoginAppId().length()>16){
                        showOneLogin();
                    }else{
                        Intent intent =
                                new Intent(StartActivity.this, PhoneInputActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("fromFlag", "PhoneInputActivity");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        TextView onlyPhoneBtn =
                findViewById(Util.getResourceId(
                        "jzyx_start_btn_only_phone", "id"));

        if (onlyPhoneBtn != null) {
            onlyPhoneBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    Intent intent =
                            new Intent(StartActivity.this, PhoneInputActivity.class);
                    Bundle bundle = new Bundle();
                    // Unlike the main phone button, this one always opens PhoneInputActivity and
                    // tags it as coming from StartActivity.
                    bundle.putString("fromFlag", "StartActivity");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        TextView phoneCommonBtn =
                findViewById(Util.getResourceId(
                        "jzyx_start_btn_common", "id"));
        if (phoneCommonBtn != null) {
            phoneCommonBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    Intent intent =
                            new Intent(StartActivity.this, CommonLoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fromFlag", "StartActivity");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        ImageButton wxBtn =
                findViewById(Util.getResourceId(
                        "jzyx_start_btn_weixin", "id"));
        if (wxBtn != null) {
            wxBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    StartActivity.this.LoginByWeixin();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        ImageButton qqBtn =
                findViewById(Util.getResourceId(
                        "jzyx_start_btn_qq", "id"));
        if (qqBtn != null) {
            qqBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    StartActivity.this.qqLogin();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        ImageButton tapTapBtn =
                findViewById(Util.getResourceId("jzyx_start_btn_tap", "id"));
        if (tapTapBtn != null) {
            // The TapTap button is wired only when com.tds.common.TapCommon can be found at
            // runtime; without it the button is removed from the layout with GONE.
            if (Util.isClassExists("com.tds.common.TapCommon")) {
                tapTapBtn.setOnClickListener(new CustomClickListener() {
                    @Override
                    public void onSingleClick() {
                        StartActivity.this.TapTapLogin();
                    }

                    @Override
                    public void onFastClick() {
                    }
                });
            } else {
                tapTapBtn.setVisibility(View.GONE);
            }
        }

        // 不显示第三方登录
        if (!JZYXSDK.getInstance().isSnsLogin()) {
            // Hiding happens only if both the WeChat and QQ buttons exist. The check row becomes
            // INVISIBLE rather than GONE, so it keeps its space, and the TapTap button is left
            // alone. A hidden but unchecked checkbox still makes confirmStartPrivacy ask for
            // confirmation.
            Util.logD("关闭第三方登录");
            LinearLayout snsLoginLayout =
                    findViewById(Util.getResourceId(
                            "jzyx_snslogin_layout", "id"));

            LinearLayout checkLayout =
                    findViewById(Util.getResourceId(
                            "jzyx_common_login_check_layout", "id"));
            if (wxBtn != null && qqBtn != null) {
                wxBtn.setVisibility(View.GONE);
                qqBtn.setVisibility(View.GONE);

                if (checkBox != null) {
                    checkBox.setVisibility(View.GONE);
                }

                if (snsLoginLayout != null) {
                    snsLoginLayout.setVisibility(View.GONE);
                }

                if (checkLayout != null) {
                    checkLayout.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            Util.logD("开启第三方登录");
        }

        final EditText phoneInput =
                findViewById(Util.getResourceId("jzyx_phone_input",
                        "id"));

        Button nextBtn =
                findViewById(Util.getResourceId("jzyx_phone_next_setup",
                        "id"));
        if (nextBtn != null) {
            nextBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    Util.hideKeyBoard(StartActivity.this, phoneInput);

                    // Spaces added by the formatter are stripped before validation, so "123 4567
                    // 8901" is checked as "12345678901".
                    final String phone =
                            phoneInput.getText().toString().replace(" ", "");

                    if (Util.isBlank(phone)) {
                        Util.showToast(Util.getText("jzyx_phone_error_blank"));
                        return;
                    }
                    if (!Util.isValidPhone(phone)) {
                        Util.showToast(Util.getText("jzyx_phone_error_invalid"));
                        return;
                    }

                    // confirmStartPrivacy returns false when no confirmation is needed, and the
                    // check runs at once. When it returns true, the same check is queued to run
                    // after the user agrees in the dialog.
                    if (!confirmStartPrivacy(new Runnable() {
                        @Override
                        public void run() {
                            service.phoneAccountCheck(StartActivity.this, phone, "PhoneInputActivity");
                        }
                    })) {
                        service.phoneAccountCheck(StartActivity.this, phone, "PhoneInputActivity");
                    }
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        Button onePassBtn = findViewById(Util.getResourceId("jzyx_start_one_pass", "id"));
        if(onePassBtn!=null){
            // Finishes this screen and opens the OneLogin authorization page; showOneLogin also
            // calls finish.
            onePassBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    showOneLogin();
                }
            });
        }

        if (phoneInput != null) {
            if (!Util.isBlank(phoneNumber)) {
                // Pre-fill groups the number 3-4-4 by putting a space before the characters at
                // index 3 and 7. "12345678901" becomes "123 4567 8901", 13 characters, the length
                // afterTextChanged treats as complete.
                int length = phoneNumber.length();
                StringBuilder sb = new StringBuilder();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        if (i == 3) {
                            sb.append(' ');
                            sb.append(phoneNumber, i, i + 1);
                        } else if (i == 7) {
                            sb.append(' ');
                            sb.append(phoneNumber, i, i + 1);
                        } else {
                            sb.append(phoneNumber, i, i + 1);
                        }
                    }
                    phoneInput.setText(sb.toString());
                }
            }
            phoneInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Spaces are inserted while typing: at trimmed length 4, "1234" becomes "123
                    // 4", and at length 9, "123 45678" becomes "123 4567 8". The setText call
                    // fires this listener again with length 5 or 10, which falls to the last
                    // branch and does not reformat, so it cannot loop. setSelection keeps the
                    // cursor at the end.
                    String body = s.toString().trim();
                    int len = body.length();
                    if (len == 4) {
                        String format = null;
                        if (" ".equals(body.substring(3))) {
                            format = body.substring(0, 3);
                        } else {
                            format = body.substring(0, 3) + " " + body.substring(3);
                        }
                        phoneInput.setText(format);
                        phoneInput.setSelection(format.length());
                    } else if (len == 9) {
                        String format = null;
                        if (" ".equals(body.substring(8))) {
                            format = body.substring(0, 8);
                        } else {
                            format =
                                    body.substring(0, 8) + " " + body.substring(8);
                        }
                        phoneInput.setText(format);
                        phoneInput.setSelection(format.length());
                    } else {
                        // Below three characters only the cursor is moved to the end of the text.
                        if (len < 3) {
                            phoneInput.setSelection(body.length());
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Thirteen characters is eleven digits plus the two inserted spaces, so the
                    // keyboard is hidden once a full number is present.
                    if (s.length() == 13) {
                        Util.hideKeyBoard(StartActivity.this, phoneInput);
                    }
                }
            });
        }
    }

    private void qqLogin() {
        // When confirmation is needed this call stops here, and the queued runnable calls qqLogin
        // again after consent. By then the box is checked, so the second call goes through;
        // LoginByWeixin and TapTapLogin use the same pattern.
        if (confirmStartPrivacy(new Runnable() {
            @Override
            public void run() {
                qqLogin();
            }
        })) {
            return;
        }
        // The listener only stores the access token, expiry and openid in mTencent; the server
        // login happens in onActivityResult. All three keys are read before either setter runs, so
        // a response missing any of them leaves mTencent unchanged.
        loginListener = new IUiListener() {
            @Override
            public void onError(UiError arg0) {
                Util.showToast("授权出错！");
            }

            @Override
            public void onComplete(Object response) {
                JSONObject obj = (JSONObject) response;
                String access_token;
                String expires_in;
                String openID;
                try {
                    access_token = obj.getString("access_token");
                    expires_in = obj.getString("expires_in");
                    openID = obj.getString("openid");
                    mTencent.setAccessToken(access_token, expires_in);
                    mTencent.setOpenId(openID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                Util.showToast("授权取消！");
            }
        };


        // Starts QQ authorization with scope "all"; the result comes back through
        // onActivityResult.
        AuthAgent agent = new AuthAgent(mTencent.getQQToken());
        agent.doLogin(StartActivity.this, "all", loginListener);
    }

    private void LoginByWeixin() {
        if (confirmStartPrivacy(new Runnable() {
            @Override
            public void run() {
                LoginByWeixin();
            }
        })) {
            return;
        }
        // WeChat is used only when its app is installed; otherwise a toast asks the user to pick
        // another method.
        IWXAPI wxapi =
                WXAPIFactory.createWXAPI(StartActivity.this, JZYXSDK
                        .getInstance().getWxAppId());
        if (wxapi.isWXAppInstalled()) {
            // The request asks for scope snsapi_userinfo with a fixed state string. Loading is
            // shown and hidden around sendReq, and the activity finishes right after, so this
            // screen does not receive the authorization reply.
            Util.showLoading(this);
            wxapi.registerApp(JZYXSDK.getInstance().getWxAppId());
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxapi.sendReq(req);
            Util.hideLoading();
            // 发起微信授权后关闭当前页面
            finish();
        } else {
            Util.showToast("您没有安装微信客户端，请选择其他方式登录");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Only request code 11101 is handled, and only with RESULT_OK; other codes and results
            // fall through without action.
            switch (requestCode) {
                case 11101: {
                    // The result goes to loginListener first, which stores the token and openid in
                    // mTencent when it completes; the two values are read after that. User info is
                    // then requested, and on completion openid, QQ app id and token go to
                    // JZLoginService.qqLogin. User-info errors and cancels are ignored.
                    Tencent.onActivityResultData(requestCode, resultCode, data,
                            loginListener);
                    Tencent.handleResultData(data, loginListener);

                    UserInfo userinfo =
                            new UserInfo(StartActivity.this,
                                    mTencent.getQQToken());

                    final String openId = mTencent.getOpenId();
                    final String accessToken = mTencent.getAccessToken();

                    userinfo.getUserInfo(new IUiListener() {
                        @Override
                        public void onError(UiError e) {
                        }

                        @Override
                        public void onComplete(Object response) {
                            try {
                                JZLoginService service =
                                        new JZLoginService();
                                service.qqLogin(StartActivity.this, openId,
                                        JZYXSDK.getInstance().getQqAppId(),
                                        accessToken);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                    });

                    break;
                }
                default: {
                    break;
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; cancellation is then reported only when no user is
        // logged in, and finish is called explicitly.
        super.onBackPressed();
        if (!JZUser.hasLogin()) {
            JZYXSDK.getInstance().getLoginResultListener()
                    .onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL,
                            Util.getText("jzyx_login_cancel"));
        }
        finish();
    }

    /**
     * Callback registered by TapTapLogin. On success it needs a current profile: its unionid and
     * the current access token as JSON go to JZLoginService.tapLogin, while a null profile only
     * shows a toast. Cancel reports JZYX_ACTION_RET_LOGIN_CANCEL and an error reports
     * JZYX_ACTION_RET_LOGIN_FAIL to the login result listener.
     */
    TapLoginHelper.TapLoginResultCallback loginCallback = new TapLoginHelper.TapLoginResultCallback() {

        @Override
        public void onLoginSuccess(AccessToken accessToken) {
            Util.logD("TapTap authorization succeed");
            Profile profile = TapLoginHelper.getCurrentProfile();
            if (profile != null) {
                JZLoginService service =
                        new JZLoginService();
                service.tapLogin(StartActivity.this, profile.getUnionid(),
                        TapLoginHelper.getCurrentAccessToken().toJsonString());
            } else {
                Toaster.show("登录失败，您可以选择其他方式登录");
            }
        }

        @Override
        public void onLoginCancel() {
            Util.logD("TapTap authorization cancelled");
            Toaster.show("登录取消");
            JZYXSDK.getInstance().getLoginResultListener()
                    .onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL,
                            Util.getText("jzyx_login_cancel"));
        }

        @Override
        public void onLoginError(AccountGlobalError error) {
            Util.logD("TapTap authorization failed. cause: " + error.getMessage());
            JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_FAIL, "登录失败，您可以选择其他方式登录");
            Toaster.show("登录失败，您可以选择其他方式登录");
        }
    };

    public void TapTapLogin() {
        if (confirmStartPrivacy(new Runnable() {
            @Override
            public void run() {
                TapTapLogin();
            }
        })) {
            return;
        }
        // The callback is registered before each start so the result reaches loginCallback; the
        // requested scope is "public_profile".
        TapLoginHelper.registerLoginCallback(loginCallback);
        TapLoginHelper.startTapLogin(this, "public_profile");
    }

    @Override
    public void onDestroy() {
        // A pending privacy dialog is dismissed and dropped so it does not outlive the activity.
        if (privacyConfirmationDialog != null) {
            privacyConfirmationDialog.dismiss();
            privacyConfirmationDialog = null;
        }
        JZYXSDK.getInstance().setShowLoginView(false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The SDK's login-view flag is set on every resume and cleared again in onDestroy.
        JZYXSDK.getInstance().setShowLoginView(true);
        super.onResume();
    }

    /**
     * Returns false when the caller may go on at once: no checkbox in the layout, or it is already
     * checked. Returns true when the caller must stop, because the activity is not usable per
     * SdkUi.isActivityUsable, a dialog is already open, or a new dialog was just shown. Agreeing
     * checks the box, records it through ConfigInfo.setPhoneProtocol, marks "sdk_protocol_check"
     * and runs pendingAction.
     */
    private boolean confirmStartPrivacy(Runnable pendingAction) {
        if (checkBox == null || checkBox.isChecked()) {
            return false;
        }
        if (!SdkUi.isActivityUsable(this)) {
            return true;
        }
        if (privacyConfirmationDialog != null && privacyConfirmationDialog.isShowing()) {
            return true;
        }
        PrivacyConfirmationDialog dialog = new PrivacyConfirmationDialog(this, checkBox.getText(), new Runnable() {
            @Override
            public void run() {
                // The activity may have become unusable while the dialog was open; agreement is
                // then ignored and pendingAction does not run.
                if (!SdkUi.isActivityUsable(StartActivity.this)) {
                    return;
                }
                checkBox.setChecked(true);
                ConfigInfo.getInstance().setPhoneProtocol(true);
                MarkHelper.getInstance().mark("sdk_protocol_check");
                pendingAction.run();
            }
        });
        privacyConfirmationDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Only the dialog still held in the field is cleared, so dismissing an older
                // dialog cannot null out a newer one.
                if (privacyConfirmationDialog == dialog) {
                    privacyConfirmationDialog = null;
                }
            }
        });
        dialog.show();
        return true;
    }

    /**
     * @Description: 调用onelogin进行授权
     */
    private void showOneLogin(){
        // Finishing comes first; OneLogin then shows its own authorization page, and the result
        // handler below starts StartActivity or PhoneInputActivity again as needed.
        finish();
        // These twelve strings feed setPrivacyClauseTextStrings in order. clickString1 to 3 and 5
        // to 7 carry the lead-in text, the agreement name and URL, a joining word, and the privacy
        // policy name and URL. They use the same AppUtil URLs as the checkbox in initUI.
        final String clickString1 = "我已阅读并同意";
        final String clickString2 = "用户协议";
        final String clickString3 = AppUtil.getProtocolUrl( JZYXSDK.getInstance().context);
        final String clickString4 = "";
        final String clickString5 = "和";
        final String clickString6 = "隐私政策";
        final String clickString7 = AppUtil.getPrivacyUrl(JZYXSDK.getInstance().context);
        final String clickString8 = "";
        final String clickString9 = "以及";
        final String clickString10 = "";
        final String clickString11 = "";
        final String clickString12 = "";


        MarkHelper.getInstance().mark("sdk_onelogin_button");

        // A custom title layout is centred horizontally with 60 dp side margins and a 13 dp top
        // margin, then registered as "one_login_title" through addOneLoginRegisterViewConfig.
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(Util.getResourceId("jzyx_one_login_title", "layout"), null);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(DensityUtils.dip2px(StartActivity.this, 60), DensityUtils.dip2px(StartActivity.this, 13), DensityUtils.dip2px(StartActivity.this, 60), 0);
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(titleLayoutParams);
        AuthRegisterViewConfig authRegisterViewConfig = new AuthRegisterViewConfig.Builder()
            .setView(view)
            .setRootViewId(1)
            .build();

        // Sizes are in dp, converted from the current pixel size. The login button is width minus
        // twice dp_22, and the privacy area is the button width minus twice dp_12. If width is 360
        // and those dimensions convert back to 22 and 12, the button is 316 wide and the privacy
        // area 292.
        int width = DensityUtils.px2dip(StartActivity.this,getCurWidth());
        int height = DensityUtils.px2dip(StartActivity.this,getCurHeight());
        int logBtnWidth = width - 2 * DensityUtils.px2dip(StartActivity.this, getResources().getDimensionPixelSize(Util.getResourceId("dp_22", "dimen")));
        int logBtnHeight = DensityUtils.px2dip(StartActivity.this, getResources().getDimensionPixelSize(Util.getResourceId("dp_44", "dimen")));
        int privacyLayoutWidth = logBtnWidth - 2*DensityUtils.px2dip(this, getResources().getDimensionPixelSize(Util.getResourceId("dp_12", "dimen")));
        // A new controller is made on each call; the callbacks below bind it to whichever window
        // hosts the page, and OneLogin calls it to ask for privacy consent.
        OneLoginAuthController oneLoginAuthListener = new OneLoginAuthController();
        // 创建配置类并配置
        OneLoginThemeConfig.Builder builder=new OneLoginThemeConfig.Builder()

            .setDialogTheme(true,width,height, 0, 0, false, false)
            // 授权页背景的图片
            .setAuthBGImgPath("jzyx_legacy_activity_card")
            // 授权页导航栏的返回按钮
            .setAuthNavReturnImgView("jzyx_one_login_activity_back", 52, 52, false, 0)
            // 设置授权页logo
            .setLogoImgView("", 79, 19, false, 24,0,0)
            // 导航栏，title，隐私协议页的导航栏颜色由这一句控制
            .setAuthNavLayout(Util.getResourceId("gt_one_login_number_color","color"), 49, true, false)
            // 授权页slogan的颜色、字号、偏移
            .setSloganView(Util.getResourceId("gt_one_login_slogan_text_color","color"), 9, (int)(0.19*height), 0, 0)
            // 授权页手机号的颜色、字号、偏移
            .setNumberView(Util.getResourceId("jzyx_number_text","color"), 25,(int)(0.08*height), 0, 0)
            // 授权页切换登录方式的文本、颜色、字号
            .setSwitchView("切换账号", Util.getResourceId("gt_one_login_btn_pressed_color","color"), 16, false, (int)(0.26*height), 0, 0)
            // 授权页登录按钮的背景、大小、偏移
            .setLogBtnLayout("jzyx_button_skin_common", "jzyx_button_skin_common", logBtnWidth, logBtnHeight, (int)(0.42* height), 0, 0)
            // 授权页登录按钮文本的文案、颜色、字号
            .setLogBtnTextView("本机号码一键登录", Util.getResourceId("jzyx_white","color"), 16)
            // 授权页登录按钮加载条的图片、大小、偏移
            .setLogBtnLoadingView("umcsdk_load_dot_white", 20, 20, 12)
            // 隐私复选框的选中图、未选中图、默认勾选状态、大小及偏移
            .setPrivacyCheckBox("jzyx_checkbox_check_transparent", "jzyx_checkbox_check_transparent", ConfigInfo.getInstance().isHasCheckPrivacy(), 16, 16, 0, 4)
            // 隐私条款区域的宽度和偏移
            .setPrivacyLayout(privacyLayoutWidth, 0, (int)(0.10*height) + 12, 0, true)
            // 隐私文本和隐私条款的颜色及字号
            .setPrivacyClauseView(Util.getResourceId("jzyx_float","color"), JZYXSDK.getInstance().getButtonBgColor(), 13)
            // 是否在条款左右加书名号
            .setPrivacyAddFrenchQuotes(true)
            // 隐私文本对其方式
            .setPrivacyTextGravity(Gravity.START)
            // 隐私文本的行间距
            .setPrivacyLineSpacing(DensityUtils.dip2px(StartActivity.this,2), 1f)
            // 隐私协议页导航的返回按钮
            .setWebNavReturnImgView("jzyx_win_back_black_new", 52, 52, 12, true, 0)
            // 自定义隐私条款的文本和链接
            .setPrivacyClauseTextStrings(clickString1, clickString2, clickString3, clickString4, clickString5, clickString6, clickString7, clickString8, clickString9, clickString10, clickString11, clickString12)
            // 未勾选隐私条款时登录按钮是否不可用
            .setLogBtnDisableIfUnChecked(false)
            //授权页面回调接口，用于通知开发者点击隐私条款、复选框，一键登录事件。
            .setOneLoginAuthListener(oneLoginAuthListener);

        // Vertical offsets in the theme are fractions of height. For a height of 300 they are:
        // slogan 57, number 24, switch text 78, login button 126, and privacy area 42 (30 plus
        // 12). setLogBtnDisableIfUnChecked(false) keeps the button enabled while unchecked, and
        // the box defaults to ConfigInfo.isHasCheckPrivacy.
        OneLoginThemeConfig mOLThemeConfig = builder.build();

        OneLoginHelper.with().addOneLoginRegisterViewConfig("one_login_title", authRegisterViewConfig).requestToken(mOLThemeConfig, new AbstractOneLoginListener() {
            // 进入授权页调起的Activity
            public void onAuthActivityCreate(Activity activity) {
                // Full-screen mode binds the controller to the authorization activity; the dialog
                // callback below binds it to the dialog instead.
                oneLoginAuthListener.bindActivity(activity);
                Util.logD("onelogin-授权页面拉起");

                MarkHelper.getInstance().mark("sdk_onelogin_window");
                super.onAuthActivityCreate(activity);
            }

            @Override
            public void onAuthDialogCreate(Dialog dialog) {
                super.onAuthDialogCreate(dialog);
                oneLoginAuthListener.bindDialog(dialog);
            }

            // 取号成功
            public void onRequestTokenSecurityPhone(String phone) {
                Util.logD("onelogin-取号成功:" + phone);
                super.onRequestTokenSecurityPhone(phone);
            }

            //授权结果，200为成功
            public void onResult(JSONObject jsonObject) {
                // Any open consent request is cancelled before the result is read, so it cannot
                // outlive the result.
                oneLoginAuthListener.cancelAuth();
                try {
                    // On status 200 the page is dismissed, and process_id, token and the optional
                    // authcode go to JZLoginService.oneLogin. Otherwise errorCode is read:
                    // "-20301" or "-20302" starts StartActivity again without dismissing the page.
                    // Any other code dismisses the page and opens PhoneInputActivity. A missing
                    // status or errorCode throws JSONException, which is only printed.
                    if (jsonObject.getInt("status") == 200) {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("process_id", jsonObject.getString("process_id"));
                            jsonObject1.put("token", jsonObject.getString("token"));
                            jsonObject1.put("authcode", jsonObject.optString("authcode"));
                            //发送给后台换号
                            OneLoginHelper.with().dismissAuthActivity();
                            service.oneLogin(StartActivity.this,jsonObject.getString("process_id"),jsonObject.getString("token"),jsonObject.optString("authcode"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String errorCode = jsonObject.getString("errorCode");
                        if(errorCode.equals("-20301") || errorCode.equals("-20302")){//用户关闭了授权页
                            Util.logD("用户点击返回键关闭了授权页面");
                            Intent intent = new Intent(JZYXSDK.getInstance().context,StartActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("fromFlag", "StartActivity");
                            intent.putExtras(bundle);
                            startActivity(intent);
                            return;
                        }
                        OneLoginHelper.with().dismissAuthActivity();
                        //记得先关闭授权页再做跳转
                        Intent intent = new Intent(JZYXSDK.getInstance().context, PhoneInputActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("fromFlag", "StartActivity");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Holds the window OneLogin is showing (activity, decor view, optional dialog) and at most one
     * pending consent request in authCallback. bindWindow swaps the window and cancels the pending
     * request, and a detach listener clears every field when the bound view leaves its window. A
     * stored callback is answered exactly once, through finishAuth.
     */
    public static final class OneLoginAuthController implements OneLoginAuthListener {

        public Activity activity;
        public Dialog dialog;
        public LoginLayoutHelper windowStyler;
        public View view;
        public OneLoginAuthCallback authCallback;
        public PrivacyConfirmationDialog privacyDialog;
        public View.OnAttachStateChangeListener attachListener;

        @Override
        public void onOLAuthListener(Context context, OneLoginAuthCallback callback) {
            SdkUi.runOnMain(new Runnable() {
                @Override
                public void run() {
                    startAuth(callback);
                }
            });
        }

        public void bindDialog(Dialog dialog) {
            bindWindow(SdkUi.findActivity(dialog.getContext()), dialog.getWindow().getDecorView(), dialog);
            // bindWindow releases and nulls windowStyler, so the new LoginLayoutHelper has to be
            // created after it; bindActivity follows the same order.
            windowStyler = new LoginLayoutHelper(dialog.getWindow());
        }

        public void bindActivity(Activity activity) {
            bindWindow(activity, activity.getWindow().getDecorView(), null);
            windowStyler = new LoginLayoutHelper(activity.getWindow());
        }

        public final void bindWindow(Activity newActivity, View newView, Dialog newDialog) {
            // The old request is cancelled and the old styler released before the fields change,
            // so nothing pending refers to the previous window; the old detach listener is removed
            // from the old view.
            cancelAuth();
            if (windowStyler != null) {
                windowStyler.release();
                windowStyler = null;
            }
            if (view != null) {
                view.removeOnAttachStateChangeListener(attachListener);
            }
            activity = newActivity;
            dialog = newDialog;
            view = newView;
            view.addOnAttachStateChangeListener(attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Each listener compares against its own newView, so one left from an earlier
                    // binding does nothing. The current one cancels any request, releases the
                    // styler, clears every field and removes itself.
                    if (view == newView) {
                        cancelAuth();
                        if (windowStyler != null) {
                            windowStyler.release();
                            windowStyler = null;
                        }
                        activity = null;
                        dialog = null;
                        view = null;
                        attachListener = null;
                        newView.removeOnAttachStateChangeListener(this);
                    }
                }
            });
        }

        public final boolean isAuthActive() {
            // Active means the activity is usable, the view is still attached, and in dialog mode
            // the dialog is showing; activity mode leaves dialog null.
            return SdkUi.isActivityUsable(activity) && view != null && view.isAttachedToWindow()
                && (dialog == null || dialog.isShowing());
        }

        public final void startAuth(OneLoginAuthCallback callback) {
            // A second request while one is pending, or one with no live window, is refused with
            // false at once without touching the pending request.
            if (authCallback != null || !isAuthActive()) {
                callback.onOLAuthCallback(false);
                return;
            }
            // The consent dialog shows the text of the page's gt_one_login_param_tv view; without
            // that view the request is refused.
            TextView textView = view.findViewById(Util.getResourceId("gt_one_login_param_tv", "id"));
            if (textView == null) {
                callback.onOLAuthCallback(false);
                return;
            }
            authCallback = callback;
            // Agree and decline both go through finishAuth. If show does not leave the dialog
            // showing, it is dismissed and the request answered false right away.
            PrivacyConfirmationDialog privacyConfirmationDialog = new PrivacyConfirmationDialog(activity, textView.getText(), new Runnable() {
                @Override
                public void run() {
                    finishAuth(true);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finishAuth(false);
                }
            });
            privacyDialog = privacyConfirmationDialog;
            privacyConfirmationDialog.show();
            if (!privacyConfirmationDialog.isShowing()) {
                privacyConfirmationDialog.dismiss();
                finishAuth(false);
            }
        }

        public final void finishAuth(boolean agreed) {
            // Both fields are cleared before the callback runs, so repeated calls return early and
            // each request is answered once. Approval also needs the window to still be active.
            // When approved, ConfigInfo.setOnePassProtocol records it and "sdk_protocol_check" is
            // marked.
            OneLoginAuthCallback callback = authCallback;
            if (callback == null) {
                return;
            }
            authCallback = null;
            privacyDialog = null;
            boolean approved = agreed && isAuthActive();
            if (approved) {
                ConfigInfo.getInstance().setOnePassProtocol(true);
                MarkHelper.getInstance().mark("sdk_protocol_check");
            }
            callback.onOLAuthCallback(approved);
        }

        public void cancelAuth() {
            // Dismisses any open consent dialog, then answers a pending request with false; with
            // nothing pending, finishAuth returns without effect.
            PrivacyConfirmationDialog dialog = privacyDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            finishAuth(false);
        }
    }

}
