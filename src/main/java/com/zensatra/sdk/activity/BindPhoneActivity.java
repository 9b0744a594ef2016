/*
 * Runs the bind-phone screen. The phone field is formatted as space-separated 3-4-4 groups, and
 * both buttons validate it before calling JZLoginService: one sends an SMS code, the other binds
 * the phone and code to the current user ID. It overrides BaseActivity's startTimer and resetTimer
 * hooks to run a countdown on the captcha button. The content view is set before super.onCreate so
 * the base class can find views while sizing the window.
 */
package com.zensatra.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zensatra.sdk.common.CountTimer;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.Util;

public class BindPhoneActivity extends BaseActivity {

    /**
     * Cancelled and replaced on each startTimer, and cancelled on destroy.
     */
    private CountTimer countTimer;
    private Button captchaButton;
    /**
     * Created in onCreate before initUI wires the buttons that use it.
     */
    private JZLoginService service;


    private void initUI() {
        //绑定手机
        ImageButton back = findViewById(Util.getResourceId("jzyx_window_back","id"));
        // Back opens UserCenterInfoActivity and finishes; close only finishes; the onFastClick
        // bodies are empty.
        if (back != null) {
            back.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    Intent intent = new Intent(BindPhoneActivity.this, UserCenterInfoActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }
        ImageButton close = findViewById(Util.getResourceId("jzyx_window_close","id"));
        if (close != null) {
            close.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }
        final EditText phoneInput = findViewById(Util.getResourceId("jzyx_phone_input", "id"));
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Inserts a space after the 3rd and 8th digits; e.g. typing "1381" becomes "138
                // 1", and "138 12345" becomes "138 1234 5".
                String str = s.toString().trim();
                int strLen = str.length();
                if (strLen == 4) {
                    String toSet;
                    if (" ".equals(str.substring(3))) {
                        toSet = str.substring(0, 3);
                        // setText re-enters this watcher, but the new length of 5 or 10 matches no
                        // branch, so it stops.
                        phoneInput.setText(toSet);
                        phoneInput.setSelection(toSet.length());//将光标移至字符串末尾
                    } else {
                        toSet = str.substring(0, 3) + " " + str.substring(3);
                        phoneInput.setText(toSet);
                        phoneInput.setSelection(toSet.length());//将光标移至字符串末尾
                    }
                } else if (strLen == 9) {
                    String toSet;
                    if (" ".equals(str.substring(8))) {
                        toSet = str.substring(0, 8);
                        phoneInput.setText(toSet);
                        phoneInput.setSelection(toSet.length());//将光标移至字符串末尾
                    } else {
                        toSet = str.substring(0, 8) + " " + str.substring(8);
                        phoneInput.setText(toSet);
                        phoneInput.setSelection(toSet.length());//将光标移至字符串末尾
                    }
                } else if (strLen < 3) {
                    phoneInput.setSelection(str.length());//将光标移至字符串末尾
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        captchaButton = findViewById(Util.getResourceId("jzyx_phone_bind_btn_captcha", "id"));
        captchaButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick() {
                captchaButton.setEnabled(true);
                // Display spaces are stripped before blank and validity checks.
                String phoneNumber = phoneInput.getText().toString().replace(" ", "");
                if (Util.isBlank(phoneNumber)) {
                    Util.showToast(Util.getText("jzyx_phone_error_blank"));
                    return;
                }

                if (!Util.isValidPhone(phoneNumber)) {
                    Util.showToast(Util.getText("jzyx_phone_error_invalid"));
                    return;
                }

                // The send result and any countdown are handled through the service.
                service.sendSmsCode(BindPhoneActivity.this, phoneNumber, JZYXSDK.SMS_CODE_SEND_TYPE_BIND, "6");
            }

            @Override
            public void onFastClick() {

            }
        });

        final EditText captchaInput = findViewById(Util.getResourceId("jzyx_bind_phone_captcha_et", "id"));
        Button bindSubmit = findViewById(Util.getResourceId("jzyx_bind_phone_submit", "id"));
        bindSubmit.setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick() {
                // Checks run in order: phone blank, phone invalid, captcha blank; the first
                // failure shows a toast and stops.
                String phoneNumber = phoneInput.getText().toString().replace(" ", "");
                String captcha = captchaInput.getText().toString().replace(" ", "");
                Util.hideSoftKeyboard(BindPhoneActivity.this);

                if (Util.isBlank(phoneNumber)) {
                    Util.showToast(Util.getText("jzyx_phone_error_blank"));
                    return;
                }

                if (!Util.isValidPhone(phoneNumber)) {
                    Util.showToast(Util.getText("jzyx_phone_error_invalid"));
                    return;
                }

                if (Util.isBlank(captcha)) {
                    Util.showToast(Util.getText("jzyx_captcha_error_blank"));
                    return;
                }

                // Binds the phone and code to the current account from JZUser.
                service.commonAccountBindPhone(BindPhoneActivity.this, JZUser.getUserId(), phoneNumber, captcha);
            }

            @Override
            public void onFastClick() {

            }
        });
    }

    private void startBackActivity() {
        Intent intent = new Intent(this, UserCenterInfoActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The base onBackPressed does nothing, so this just finishes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Content must exist before super.onCreate so the base class's privacy-row lookup can find
        // views.
        View rootView = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_bind_phone", "layout"), null);
        setContentView(rootView);
        service = new JZLoginService();
        super.onCreate(savedInstanceState);
        //创建界面

        initUI();
    }

    @Override
    public void onDestroy() {
        // Stops countdown callbacks before the views go away.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        // super.onDestroy sets this back to true if tracked login screens remain, since this class
        // is not one of them.
        JZYXSDK.getInstance().setShowLoginView(false);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void resetTimer() {
        // Skipped when SdkUi.isActivityUsable reports the activity unusable.
        if (!SdkUi.isActivityUsable(this)) {
            return;
        }
        if (countTimer != null) {
            countTimer.cancel();
        }
        // Restores the button's enabled state, color and label.
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getColor(Util.getResourceId("gt_one_login_btn_pressed_color","color")));
        captchaButton.setText(getString(Util.getResourceId("jzyx_phone_get_cap","string")));
    }

    public void startTimer(long timeOut) {
        if (!SdkUi.isActivityUsable(this)) {
            return;
        }
        if (countTimer != null) {
            countTimer.cancel();
        }
        // The button stays disabled until the countdown finishes.
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getColor(Util.getResourceId("jzyx_black","color")));

        // On finish the button is reset; otherwise msg is parsed as milliseconds left and shown in
        // whole seconds, e.g. "59400" → "59s".
        countTimer = new CountTimer(timeOut, Util.countDownInterval, new RequestListener() {
            public void onResult(RequestResult result, String msg) {
                if (RequestResult.JZYX_ACTION_RET_TIME_FINISH == result) {
                    resetTimer();
                } else {
                    captchaButton.setText(Long.parseLong(msg) / 1000L + "s");
                }
            }
        });
        countTimer.start();
    }
}
