/*
 * Runs the second step of password recovery: it shows the bound phone and account passed as the
 * "phoneNum" and "loginCode" extras, requests a verification code and submits a new password. The
 * captcha button disables itself and calls fpCodeSend. startTimer and resetTimer override
 * BaseActivity methods to drive a countdown on that button through the shared countTimer field.
 * The next button checks the code and password locally before calling fpResetPassword, and
 * onDestroy cancels any running countdown.
 */
package com.zensatra.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatra.sdk.common.CountTimer;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.PassWordUtil;
import com.zensatra.sdk.utils.Util;

public class ForgetPwdCaptchaActivity extends BaseActivity {

    /**
     * Holds the single running countdown; startTimer cancels it before replacing it, and onDestroy
     * cancels and clears it.
     */
    private CountTimer countTimer;
    private JZLoginService service;
    /**
     * Account name from the "loginCode" extra; spaces are removed before it is used as the account
     * in service calls.
     */
    private String loginCode;
    private String phoneNum;
    private Button captchaButton = null;

    private void initUI() {
        TextView phoneShow = findViewById(Util.getResourceId("jzyx_forget_phone_show_id", "id"));
        TextView accountShow = findViewById(Util.getResourceId("jzyx_forget_account_show_id", "id"));

        // Each label is the localized title, a full-width colon, then the value from the extras.
        phoneShow.setText(Util.getText("jzyx_forget_bind_phone") + "：" + phoneNum);
        accountShow.setText(Util.getText("jzyx_login_code_title") + "：" + loginCode);

        ImageButton btnBack = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (null != btnBack) {
            btnBack.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    Intent intent = new Intent(ForgetPwdCaptchaActivity.this, ForgetPwdActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fromFlag", "ForgetPwdCaptchaActivity");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        ImageButton btnClose = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (null != btnClose) {
            btnClose.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    if (!JZUser.hasLogin()) {
                        JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL
                                , Util.getText("jzyx_login_cancel"));
                    }
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        captchaButton = findViewById(Util.getResourceId("jzyx_phone_login_captcha_btn_captcha", "id"));
        captchaButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick() {
                // Disabled at once so repeated taps cannot send several code requests; only
                // resetTimer enables it again.
                captchaButton.setEnabled(false);
                // Every space is removed, e.g. "ab c12" becomes "abc12"; the code is requested
                // with the "phone" channel.
                String account = loginCode.replace(" ", "");
                service.fpCodeSend(ForgetPwdCaptchaActivity.this, account, "phone");
            }

            @Override
            public void onFastClick() {
            }
        });
        final EditText captchaInput = findViewById(Util.getResourceId("jzyx_forget_pwd_captcha_et", "id"));
        Button btnNextSetUp = findViewById(Util.getResourceId("jzyx_forget_pwd_next_setup", "id"));
        final EditText passwordInput = findViewById(Util.getResourceId("jzyx_forget_reset_pwd", "id"));
        ImageView isVisible = findViewById(Util.getResourceId("jzyx_password_is_visible", "id"));
        passwordShowOrHidden(isVisible, passwordInput);
        if (null != btnNextSetUp) {
            btnNextSetUp.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    String account = loginCode.replace(" ", "");
                    // Spaces are stripped from the code and password before the checks, so "ab
                    // cdef" counts as the 6-character password "abcdef".
                    String captcha = captchaInput.getText().toString().replace(" ", "");
                    Util.hideSoftKeyboard(ForgetPwdCaptchaActivity.this);
                    String password = passwordInput.getText().toString().replace(" ", "");
                    // Checks stop at the first failure: blank code, blank password, length outside
                    // 6 to 32, password equal to the account, then the PassWordUtil consecutive
                    // and repeated-character rules, which share one toast.
                    if (Util.isBlank(captcha)) {
                        Util.showToast(Util.getText("jzyx_captcha_error_blank"));
                        return;
                    }
                    if (Util.isBlank(password)) {
                        Util.showToast(Util.getText("jzyx_new_pwd_blank"));
                        return;
                    }
                    if (password.length() < 6 || password.length() > 32) {
                        Util.showToast(Util.getText("jzyx_pwd_len_invalid"));
                        return;
                    }
                    if (account.equals(password)) {
                        Util.showToast(Util.getText("jzyx_account_eq_pwd"));
                        return;
                    }
                    if (PassWordUtil.isConsecutive(password)) {
                        Util.logD("连续字符");
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    }
                    if (PassWordUtil.same(password)) {
                        Util.logD("相同字符");
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    }
                    service.fpResetPassword(ForgetPwdCaptchaActivity.this, account, password, captcha);
                }

                @Override
                public void onFastClick() {
                }
            });
        }

    }

    /**
     * The hardware back key reports a login cancel like the close button, while the on-screen back
     * button instead returns to ForgetPwdActivity without reporting.
     */
    @Override
    public void onBackPressed() {
        if (!JZUser.hasLogin()) {
            JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL
                    , Util.getText("jzyx_login_cancel"));
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_forget_pwd_captcha", "layout"), null);
        setContentView(v);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            loginCode = bundle.getString("loginCode");
            phoneNum = bundle.getString("phoneNum");
        }
        // Unlike the other screens, the service is created after super.onCreate; it is still set
        // before initUI wires the buttons that use it.
        super.onCreate(savedInstanceState);
        service = new JZLoginService();
        initUI();
    }

    @Override
    public void onDestroy() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void startTimer(long millisInFuture) {
        // Ignored once the activity is no longer usable, so a late callback does not touch views
        // of a finishing screen.
        if (!SdkUi.isActivityUsable(this)) {
            return;
        }
        // Cancelling the old timer first keeps two countdowns from writing to the button at once.
        if (countTimer != null) {
            countTimer.cancel();
        }
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getColor(Util.getResourceId("jzyx_black", "color")));
        countTimer = new CountTimer(millisInFuture, Util.countDownInterval, new RequestListener() {
            @Override
            public void onResult(RequestResult requestResult, String msg) {
                // A finish result restores the button through resetTimer; any other result carries
                // the remaining milliseconds as text.
                if (RequestResult.JZYX_ACTION_RET_TIME_FINISH == requestResult) {
                    resetTimer();
                } else {
                    // Integer division truncates, e.g. "59500" becomes "59s".
                    String show = Long.parseLong(msg) / 1000 + "s";
                    captchaButton.setText(show);
                }
            }
        });
        countTimer.start();
    }

    @Override
    public void resetTimer() {
        if (!SdkUi.isActivityUsable(this)) {
            return;
        }
        // The timer is cancelled but the field is kept, so a later startTimer or onDestroy still
        // cancels the same object without harm.
        if (countTimer != null) {
            countTimer.cancel();
        }
        // Re-enables the button and restores its pressed-state colour and "get code" label, ending
        // the disabled state set by the click or by startTimer.
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getColor(Util.getResourceId("gt_one_login_btn_pressed_color", "color")));
        captchaButton.setText(getString(Util.getResourceId("jzyx_phone_get_cap", "string")));
    }
}
