/*
 * Runs the step of phone registration that checks the SMS code: it shows the phone number passed
 * in the "phoneNumber" extra, asks for an SMS code, and registers that number with a password.
 * onCreate reads the extras, creates the JZLoginService, and then calls initUI, so every click
 * handler can rely on phoneNumber and service being set. The captcha button asks the service to
 * send a code. The startTimer and resetTimer overrides then run the countdown shown on that
 * button. The submit button checks the code and password locally before it calls phoneRegist. Back
 * returns to the screen named by the "fromFlag" extra.
 */
package com.zensatra.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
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

/**
 * 手机号码注册界面
 */
public class PhoneRegActivity extends BaseActivity {
    /**
     * The number exactly as it arrived in the intent, possibly with spaces. It is shown with
     * spaces in the header, but sent with all spaces removed. After onCreate it is never null.
     */
    private String phoneNumber;
    private JZLoginService service;
    /**
     * The countdown currently running, if any. startTimer replaces it, and resetTimer and
     * onDestroy cancel it, so only one countdown updates the captcha button at a time.
     */
    private CountTimer countTimer;
    private Button captchaButton;
    /**
     * Value of the "fromFlag" extra. Only the exact string "SelectActivity" changes the back
     * target. Any other value, or null, goes back to PhoneInputActivity.
     */
    private String flag;

    /**
     * Must run after onCreate has set phoneNumber and service, because the handlers below call
     * both without null checks.
     */
    private void initUI() {
        TextView phoneTextView = findViewById(Util.getResourceId("jzyx_phone_will_check_phone", "id"));
        String phoneText = Util.getText("jzyx_phone_will_check_phone") + "：" + phoneNumber;
        phoneTextView.setText(phoneText);

        ImageButton backButton = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (backButton != null) {
            backButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {

                    Intent mIntent = null;

                    // Sends the user back to the screen they came from. It passes the number back
                    // with fromFlag "PhoneRegActivity" so that screen can refill it. This activity
                    // then finishes, so it does not stay on the back stack.
                    if ("SelectActivity".equals(flag)) {
                        mIntent = new Intent(PhoneRegActivity.this, SelectActivity.class);
                    } else {
                        mIntent = new Intent(PhoneRegActivity.this, PhoneInputActivity.class);
                    }

                    Bundle mBundle = new Bundle();
                    mBundle.putString("fromFlag", "PhoneRegActivity");
                    mBundle.putString("phoneNumber", phoneNumber);

                    mIntent.putExtras(mBundle);

                    startActivity(mIntent);
                    finish();
                }

                @Override
                public void onFastClick() {
                }

            });
        }

        ImageButton closeButton = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (closeButton != null) {
            closeButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    // Closing before any login counts as a cancelled login, so the SDK's login
                    // result listener gets the cancel code. When a user is already logged in, the
                    // screen just closes.
                    if (!JZUser.hasLogin()) {
                        // 取消登录
                        JZYXSDK.getInstance()
                                .getLoginResultListener()
                                .onResult(
                                        Constants.JZYX_ACTION_RET_LOGIN_CANCEL,
                                        Util.getText("jzyx_login_cancel"));
                    }
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        captchaButton = findViewById(Util.getResourceId("jzyx_phone_reg_btn_captcha", "id"));
        captchaButton
                .setOnClickListener(new CustomClickListener() {
                    @Override
                    public void onSingleClick() {
                        // Disabled before the request so repeated taps cannot send several codes.
                        // In this file only resetTimer turns the button back on.
                        captchaButton.setEnabled(false);
                        // The server gets the number without spaces. For example, "123 4567"
                        // becomes "1234567", the same form that phoneRegist later receives.
                        String phone = phoneNumber.replace(" ", "");
                        service.sendSmsCode(PhoneRegActivity.this, phone, JZYXSDK.SMS_CODE_SEND_TYPE_REGIST, "4");
                    }

                    @Override
                    public void onFastClick() {
                    }
                });

        Button button = findViewById(Util
                .getResourceId("jzyx_phone_reg_and_login_submit", "id"));
        final EditText captchaEditText = findViewById(Util
                .getResourceId("jzyx_phone_reg_et_captcha", "id"));
        final EditText passwordEditText = findViewById(Util
                .getResourceId("jzyx_phone_reg_pwd_et", "id"));

        ImageView passwordToggle = findViewById(Util.getResourceId(
                "jzyx_password_is_visible", "id"));
        passwordShowOrHidden(passwordToggle, passwordEditText);

        button.setOnClickListener(new CustomClickListener() {

            @Override
            public void onSingleClick() {
                // Checks run in a fixed order: blank code, blank password, length, equal to the
                // number, consecutive characters, same characters. The first one that fails shows
                // its toast and returns without any network call.
                String captcha = captchaEditText.getText().toString().replace(
                        " ", "");
                String password = passwordEditText.getText().toString().replace(" ", "");
                Util.hideSoftKeyboard(PhoneRegActivity.this);
                if (Util.isBlank(captcha)) {
                    Util.showToast(Util.getText("jzyx_captcha_error_blank"));
                    return;
                }
                if (Util.isBlank(password)) {
                    Util.showToast(Util.getText("jzyx_pwd_blank"));
                    return;
                }
                // Length is counted after spaces are removed. For example, "ab 1234" becomes
                // "ab1234", which has 6 characters and passes, while "ab 123" has 5 and fails.
                if (password.length() < 6 || password.length() > 32) {
                    Util.showToast(Util.getText("jzyx_pwd_len_invalid"));
                    return;
                }
                // Compared with the stripped number, so "123 456" typed as the number still
                // matches the password "123456".
                if (phoneNumber.replace(" ", "").equals(password)) {
                    Util.showToast(Util.getText("jzyx_account_eq_pwd"));
                    return;
                }
                //连续字符
                if (PassWordUtil.isConsecutive(password)) {
                    Util.logD("连续字符");
                    Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                    return;
                }
                //相同字符
                if (PassWordUtil.same(password)) {
                    Util.logD("相同字符");
                    Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                    return;
                }
                Util.logD("register phone=" + phoneNumber);
                // Registered under the stripped number, the one the SMS code was sent to.
                service.phoneRegist(PhoneRegActivity.this, phoneNumber.replace(" ", ""),
                        password, captcha);
            }

            @Override
            public void onFastClick() {
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflator = getLayoutInflater();
        int layout = Util.getResourceId("jzyx_activity_phone_reg", "layout");
        View view = inflator.inflate(layout, null);
        setContentView(view);
        service = new JZLoginService();

        // phoneNumber is made non-null here whether the bundle is missing or the number is blank.
        // This matters because initUI calls phoneNumber.replace.
        Bundle mBundle = getIntent().getExtras();

        if (mBundle != null) {
            flag = mBundle.getString("fromFlag");

            phoneNumber = mBundle.getString("phoneNumber");

            if (Util.isBlank(phoneNumber)) {
                phoneNumber = "";
            }
        } else {
            phoneNumber = "";
        }

        // The view is set and the fields are filled before BaseActivity.onCreate runs. initUI
        // comes after both, because it looks up views in that content.
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so its ticks stop writing to captchaButton once the activity is
        // destroyed.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        // Tells the SDK the login view is no longer showing.
        JZYXSDK.getInstance().setShowLoginView(false);
        super.onDestroy();

    }

    @Override
    public void startTimer(long millisInFuture) {
        // Skips all UI work when SdkUi reports the activity as not usable.
        if (!SdkUi.isActivityUsable(this)) {
            return;
        }
        // Stops any earlier countdown, so a second call restarts the count instead of running two
        // timers.
        if (countTimer != null) {
            countTimer.cancel();
        }
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getColor(Util.getResourceId("jzyx_black",
                "color")));
        // The listener treats each result other than JZYX_ACTION_RET_TIME_FINISH as a tick whose
        // content is the remaining time in milliseconds. A finish result restores the button
        // through resetTimer.
        countTimer = new CountTimer(millisInFuture, Util.countDownInterval,
                new RequestListener() {

                    @Override
                    public void onResult(RequestResult ret, String content) {
                        if (RequestResult.JZYX_ACTION_RET_TIME_FINISH == ret) {
                            resetTimer();
                        } else {
                            // Remaining milliseconds are shown as whole seconds. For example,
                            // "59400" becomes 59 and the label reads "59s".
                            long second = Long.parseLong(content) / 1000;
                            captchaButton.setText(second + "s");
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
        if (countTimer != null) {
            countTimer.cancel();
        }
        // Re-enables the button and restores its color and the "get code" label that startTimer
        // and the ticks replaced.
        captchaButton.setEnabled(true);
        captchaButton
                .setTextColor(getColor(Util.getResourceId(
                        "gt_one_login_btn_pressed_color", "color")));
        captchaButton.setText(getString(Util.getResourceId(
                "jzyx_phone_get_cap", "string")));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
