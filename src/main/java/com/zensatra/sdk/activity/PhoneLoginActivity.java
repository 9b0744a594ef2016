/*
 * Second step of phone login: it shows the account number and offers password and SMS-code tabs.
 * The login button calls JZLoginService.phonePwdLogin or phoneLogin, depending on the selected
 * tab. The "fromFlag" and "phoneNumber" extras set the shown number and where Back goes:
 * SelectActivity when the flag is "SelectActivity", otherwise PhoneInputActivity, with both extras
 * passed on. Requesting a code disables its button and calls sendSmsCode. The BaseActivity
 * overrides startTimer and resetTimer drive the countdown shown on that button, and onDestroy
 * cancels the countdown.
 */
package com.zensatra.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatra.sdk.common.CountTimer;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.Util;

public class PhoneLoginActivity extends BaseActivity {
    /**
     * Which tab is active; onCreate starts at PWD, and tapping a tab switches it.
     */
    public enum LoginType{
        CAP,
        PWD;
    }

    /**
     * The running countdown; startTimer cancels it before replacing it, and onDestroy cancels it.
     */
    private CountTimer countTimer;

    private Button captchaButton;
    private LinearLayout tabLinePwd;
    private LinearLayout tabLineCap;
    private TextView passwordTab;
    private TextView captchaTab;

    private JZLoginService service;
    private LoginType type;

    /**
     * Name of the screen that opened this one; startBackActivity uses it to choose the back target
     * and passes it on.
     */
    private String flag;
    /**
     * A blank extra becomes ""; the value is used for the displayed text, the SMS request and both
     * logins.
     */
    private String phoneNumber;

    private void initUI(){
        /* 返回 */
        ImageButton backBtn = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (backBtn != null) {
            backBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {

                }

                @Override
                public void onSingleClick() {
                    startBackActivity();
                }
            });
        }

        /* 关闭按钮 */
        ImageButton closeBtn = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {

                }

                @Override
                public void onSingleClick() {
                    if(!JZUser.hasLogin()){
                        JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                        MarkHelper.getInstance().mark("sdk_close_pwd_window");
                    }
                    finish();
                }
            });
        }

        // In each pair of underline and layout views, exactly one is visible after a tab tap.
        tabLinePwd = findViewById(Util.getResourceId("jzyx_phone_login_tab_pager_pwd", "id"));
        tabLineCap = findViewById(Util.getResourceId("jzyx_phone_login_tab_pager_cap", "id"));

        LinearLayout layout_pwd = findViewById(Util.getResourceId("jzyx_phone_login_with_pwd", "id"));
        LinearLayout layout_cap = findViewById(Util.getResourceId("jzyx_phone_login_with_cap", "id"));

        captchaTab = findViewById(Util.getResourceId("jzyx_phone_login_captcha", "id"));
        if(captchaTab != null){
            captchaTab.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {

                }

                @Override
                public void onSingleClick() {
                    // passwordTab is assigned below this listener, but it is read only on click,
                    // by which time initUI has finished.
                    type = LoginType.CAP;
                    tabLinePwd.setVisibility(View.GONE);
                    tabLineCap.setVisibility(View.VISIBLE);

                    layout_pwd.setVisibility(View.GONE);
                    layout_cap.setVisibility(View.VISIBLE);

                    captchaTab.setTextColor(JZYXSDK.getInstance().context.getColor(Util.getResourceId("gt_one_login_btn_pressed_color", "color")));
                    passwordTab.setTextColor(JZYXSDK.getInstance().context.getColor(Util.getResourceId("jzyx_login_title", "color")));
                }
            });
        }

        passwordTab = findViewById(Util.getResourceId("jzyx_phone_login_pwd", "id"));
        if(passwordTab != null){
            passwordTab.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {

                }

                @Override
                public void onSingleClick() {
                    type = LoginType.PWD;

                    tabLinePwd.setVisibility(View.VISIBLE);
                    tabLineCap.setVisibility(View.GONE);

                    layout_pwd.setVisibility(View.VISIBLE);
                    layout_cap.setVisibility(View.GONE);

                    captchaTab.setTextColor(JZYXSDK.getInstance().context.getColor(Util.getResourceId("jzyx_login_title", "color")));
                    passwordTab.setTextColor(JZYXSDK.getInstance().context.getColor(Util.getResourceId("gt_one_login_btn_pressed_color", "color")));

                }
            });
        }

        TextView willCheckPhoneNumber = findViewById(Util.getResourceId("jzyx_phone_will_check_phone", "id"));
        String phoneText = Util.getText("jzyx_phone_will_check_phone") + "账号 : " + this.phoneNumber;
        willCheckPhoneNumber.setText(phoneText);

        EditText captchaInput = findViewById(Util.getResourceId("jzyx_phone_login_captcha_et_captcha", "id"));
        EditText pwdInput = findViewById(Util.getResourceId("jzyx_phone_login_pwd_et_pwd", "id"));

        ImageView ivPasswordIsVisible = findViewById(Util.getResourceId("jzyx_password_is_visible", "id"));
        if(ivPasswordIsVisible != null){
            // The show/hide toggle is wired only when the layout contains the eye icon.
            passwordShowOrHidden(ivPasswordIsVisible, pwdInput);
        }

        captchaButton = findViewById(Util.getResourceId("jzyx_phone_login_captcha_btn_captcha", "id"));
        if(captchaButton != null){
            captchaButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {

                }

                @Override
                public void onSingleClick() {
                    // Disabled immediately so repeated taps cannot send several requests;
                    // resetTimer re-enables it.
                    captchaButton.setEnabled(false);
                    service.sendSmsCode(PhoneLoginActivity.this, phoneNumber, JZYXSDK.SMS_CODE_SEND_TYPE_LOGIN, "4");
                }
            });
        }

        Button loginButton = findViewById(Util.getResourceId("jzyx_phone_login_btn_sure", "id"));
        if(loginButton != null){
            loginButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {

                }

                @Override
                public void onSingleClick() {
                    // Spaces are stripped from the code or password first; a blank value shows a
                    // toast and sends nothing.
                    Util.hideSoftKeyboard(PhoneLoginActivity.this);
                    if(type == LoginType.CAP){
                        String code = captchaInput.getText().toString().replace(" ", "");
                        if (Util.isBlank(code)) {
                            Util.showToast(Util.getText("jzyx_captcha_error_blank"));
                            return;
                        }
                        service.phoneLogin(PhoneLoginActivity.this, phoneNumber, code);
                    }else{
                        String pwd = pwdInput.getText().toString().replace(" ", "");
                        if (Util.isBlank(pwd)) {
                            Util.showToast(Util.getText("jzyx_pwd_blank"));
                            return;
                        }
                        service.phonePwdLogin(PhoneLoginActivity.this, phoneNumber, pwd);
                    }

                }
            });
        }
    }


    /**
     * The number is passed back, so PhoneInputActivity can prefill it.
     */
    private void startBackActivity(){

        Intent intent;
        if("SelectActivity".equals(flag)){
            intent = new Intent(PhoneLoginActivity.this, SelectActivity.class);
        }else{
            intent = new Intent(PhoneLoginActivity.this, PhoneInputActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putString("fromFlag", this.flag);
        bundle.putString("phoneNumber", this.phoneNumber);
        intent.putExtras(bundle); //传递数据到下一个页面
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Unlike the close button, system back reports the cancel without recording a mark.
        super.onBackPressed();
        if (!JZUser.hasLogin()) {
            JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setSizeType("compact");
        View view = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_phone_login", "layout"), null);
        setContentView(view);
        // The service is created before initUI here, so it exists before any listener is attached.
        this.service = new JZLoginService();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.flag = bundle.getString("fromFlag");
            this.phoneNumber = bundle.getString("phoneNumber");
            if(Util.isBlank(this.phoneNumber)){
                this.phoneNumber = "";
            }
        }
        // Password is the default type until the code tab is tapped.
        this.type = LoginType.PWD;
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        MarkHelper.getInstance().mark("sdk_pwd_login_window");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onDestroy() {
        // Cancelled so that pending ticks cannot update the button after the activity is
        // destroyed.
        if (this.countTimer != null) {
            this.countTimer.cancel();
            this.countTimer = null;
        }
        JZYXSDK.getInstance().setShowLoginView(false);
        super.onDestroy();
    }


    /**
     * Returns early when the activity is unusable. Otherwise it stops any countdown and restores
     * the button: enabled, highlight colour, and the get-code text.
     */
    @Override
    public void resetTimer() {
        if (!SdkUi.isActivityUsable(this)) {
            return;
        }
        if (this.countTimer != null) {
            this.countTimer.cancel();
        }
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getColor(Util.getResourceId("gt_one_login_btn_pressed_color", "color")));
        captchaButton.setText(getString(Util.getResourceId("jzyx_phone_get_cap", "string")));
    }

    @Override
    public void startTimer(long leftTime) {
        if (!SdkUi.isActivityUsable(this)) {
            return;
        }
        if (this.countTimer != null) {
            this.countTimer.cancel();
        }
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getColor(Util.getResourceId("jzyx_black", "color")));

        this.countTimer = new CountTimer(leftTime, Util.countDownInterval, new RequestListener() {
            @Override
            public void onResult(RequestResult result, String msg) {
                // On finish, the button is reset. Each other tick carries the remaining
                // milliseconds as text, e.g. "59000", which is shown as "59s".
                if (RequestResult.JZYX_ACTION_RET_TIME_FINISH == result) {
                    resetTimer();
                } else {
                    long time = Long.parseLong(msg);
                    msg = (time / 1000) + "s";
                    captchaButton.setText(msg);

                }
            }
        });
        countTimer.start();
    }
}
