/*
 * Owns the SMS-code step for one number: it sends a code, counts down until a resend is allowed,
 * and submits the typed code to JZLoginService. The caller sets phoneNumber, flag and
 * closeActivity before show; phoneNumber is read in initUI, sendCode, login, goBack and the
 * password link. Sending disables the button at once, and only startTimer and resetTimer,
 * overrides of the base popup, count down or enable it again. countTimer holds the single running
 * countdown, which startTimer replaces and onStop clears. codeRequested makes the automatic send
 * in show happen once for each instance.
 */
package com.zensatra.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zensatra.sdk.AccountPopupDialog;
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
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.Util;
import com.zensatra.sdk.verifyedit.RectangleBoxEditText;

/**
 * SMS-code login popup for a phone number set with setPhoneNumber. The code is sent when the popup
 * opens and can be sent again after the countdown; four digits log in, or register a new number,
 * through /user/loginReg. Back follows the flag: "from_select_dialog" returns to SelectDialog,
 * "select_phone_login" only closes this popup, and no flag returns to PhoneInputDialog.
 */
public class PhoneVerifyLoginDialog extends AccountPopupDialog {

    /**
     * Used for resources and the keyboard, and to build the popups this one switches to.
     */
    private final Context context;
    /**
     * Needed before onCreate, since the header text is built from it there.
     */
    private String phoneNumber;
    /**
     * Any value other than the two strings goGack checks, null included, takes the
     * PhoneInputDialog path.
     */
    private String flag;
    /**
     * Finished only by the close button, not by back or by login.
     */
    private Activity closeActivity;
    private JZLoginService service;
    /**
     * Null while no countdown runs.
     */
    private CountTimer countTimer;
    private Button captchaButton;
    private RectangleBoxEditText captchaInput;
    /**
     * Set on the first send, whether automatic or tapped, so a later call to show on the same
     * instance sends no second code.
     */
    private boolean codeRequested;

    public PhoneVerifyLoginDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setCloseActivity(Activity closeActivity) {
        this.closeActivity = closeActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View contentView = getLayoutInflater().inflate(Util.getResourceId("jzyx_ui_dialog_phone_verify_login", "layout"), null);
        setContentView(contentView);
        super.onCreate(savedInstanceState);
        service = new JZLoginService();
        initUI();
    }

    private void initUI() {
        // The back button may be missing from the layout; the system back key then does the same
        // through onBackPressed.
        ImageButton backBtn = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (backBtn != null) {
            backBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {
                }

                @Override
                public void onSingleClick() {
                    goBack();
                }
            });
        }
        ImageButton closeBtn = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {
                }

                @Override
                public void onSingleClick() {
                    // As in PhonePwdLoginDialog: a cancel is reported only before login, and the
                    // activity to close is finished too.
                    if (!JZUser.hasLogin()) {
                        JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                        MarkHelper.getInstance().mark("sdk_login_cancel", "sdk_close_vcode_window");
                    }
                    dismiss();
                    // Finished after this popup is dismissed, and skipped if the activity is
                    // already finishing.
                    if (closeActivity != null && !closeActivity.isFinishing()) closeActivity.finish();
                }
            });
        }

        TextView checkPhoneText = findViewById(Util.getResourceId("jzyx_phone_will_check_phone", "id"));
        String prefix = Util.getText("jzyx_phone_pwd_verify_prefix");
        SpannableString phoneTips = new SpannableString(prefix + " " + phoneNumber);
        // Grey, smaller prefix before the number, as in PhonePwdLoginDialog's header.
        phoneTips.setSpan(new ForegroundColorSpan(Color.rgb(119, 119, 119)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Text drawn at 18sp shows its prefix at about 14sp (18 × 0.7777778).
        phoneTips.setSpan(new RelativeSizeSpan(0.7777778f), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkPhoneText.setText(phoneTips);

        // Every edit that reaches the box count calls login, so deleting and retyping the last
        // digit submits again.
        captchaInput = findViewById(Util.getResourceId("jzyx_phone_login_captcha_et_captcha", "id"));
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The fourth digit logs in at once.
                if (s.length() == captchaInput.getBoxNumber()) login();
            }
        });

        captchaButton = findViewById(Util.getResourceId("jzyx_phone_login_captcha_btn_captcha", "id"));
        captchaButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                sendCode();
            }
        });

        Button loginBtn = findViewById(Util.getResourceId("jzyx_phone_login_btn_sure", "id"));
        loginBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                login();
            }
        });

        // Password login is offered only for a number that has a password (has_pwd is stored by
        // the account check just before this popup opens).
        TextView pwdLoginBtn = findViewById(Util.getResourceId("jzyx_phone_login_pwd", "id"));
        // INVISIBLE, unlike GONE, keeps the link's space, so the frames set in layoutPopupContent
        // stay where they are.
        if (JZYXSDK.getInstance().getHasPwd() == 0) {
            pwdLoginBtn.setVisibility(View.INVISIBLE);
        }
        pwdLoginBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                MarkHelper.getInstance().mark("sdk_goto_pwd_login");
                PhonePwdLoginDialog dialog = new PhonePwdLoginDialog(context);
                dialog.setPhoneNumber(phoneNumber);
                // The owner activity carries over, so the password popup keeps the same owner.
                if (getOwnerActivity() != null) dialog.setOwnerActivity(getOwnerActivity());
                DialogNavigator.replace(PhoneVerifyLoginDialog.this, dialog);
            }
        });
    }

    /**
     * Disabled at once so repeated taps send no more codes; startTimer or resetTimer changes it.
     */
    private void sendCode() {
        // Set before the request, so show does not send again even if this request fails.
        codeRequested = true;
        captchaButton.setEnabled(false);
        service.sendSmsCodeDialog(context, this, phoneNumber, JZYXSDK.SMS_CODE_SEND_TYPE_LOGIN, "4");
    }

    private void login() {
        // Only blankness is checked here, so a code shorter than the boxes is still sent when the
        // login button is tapped.
        String code = captchaInput.getText().toString().replace(" ", "");
        if (Util.isBlank(code)) {
            Util.showToast(Util.getText("jzyx_captcha_error_blank"));
            return;
        }
        Util.hideKeyBoard(context, captchaInput);
        service.phoneNewLoginDialog(context, this, phoneNumber, code);
    }

    private void goBack() {
        // The constant goes first, so a null flag just falls through to the last branch.
        if ("from_select_dialog".equals(flag)) {
            SelectDialog dialog = new SelectDialog(context);
            dialog.setPhoneNumber(phoneNumber);
            DialogNavigator.replace(this, dialog);
        } else if ("select_phone_login".equals(flag)) {
            // Only closes this popup: no other popup opens and no cancel is reported.
            dismiss();
        } else {
            PhoneInputDialog dialog = new PhoneInputDialog(context);
            dialog.setPhoneNumber(phoneNumber);
            DialogNavigator.replace(this, dialog);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key behaves like the back button, and neither one ever reports a login cancel.
        goBack();
    }

    /**
     * Code boxes, resend button, login button and the password link stack top-down.
     */
    @Override
    public void layoutPopupContent(int width) {
        setPopupFrame("jzyx_phone_login_captcha_et_captcha", width, 0.060f, 0.160f);
        setPopupControlFrame("jzyx_phone_login_captcha_btn_captcha", width, 0.235f);
        setPopupButtonFrame("jzyx_phone_login_btn_sure", width, 0.390f);
        setPopupControlFrame("jzyx_phone_login_pwd", width, 0.545f);
        // Box appearance is set again on every layout pass, from the current window's unit.
        captchaInput.setLoginAppearance(12f, PopupDesign.unit(getContext(), getWindow()));
    }

    @Override
    public float getPopupHeightRatio() {
        return 0.950f;
    }

    @Override
    public void show() {
        // If prepareToShow refuses, the popup records no mark and sends no automatic code.
        if (!SdkUi.prepareToShow(this)) return;
        super.show();
        MarkHelper.getInstance().mark("sdk_vcode_login_window");
        // The first code is sent when the popup first appears.
        if (!codeRequested) sendCode();
    }

    /**
     * A stopped popup drops its countdown and gets a usable send button back.
     */
    @Override
    public void onStop() {
        if (countTimer != null) {
            // resetTimer cancels the countdown and restores the button; clearing the field then
            // means the next startTimer begins fresh.
            resetTimer();
            countTimer = null;
        }
        super.onStop();
    }

    @Override
    public void resetTimer() {
        if (countTimer != null) countTimer.cancel();
        // Restores the enabled color and the get-code text, both when the countdown ends and when
        // the popup stops.
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getContext().getColor(Util.getResourceId("gt_one_login_btn_pressed_color", "color")));
        captchaButton.setText(Util.getText("jzyx_phone_get_cap"));
    }

    @Override
    public void startTimer(long millisInFuture) {
        // Only one countdown writes to the button.
        if (countTimer != null) countTimer.cancel();
        // Disabled with black text while counting, so no new code can be asked for before the
        // countdown ends.
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getContext().getColor(Util.getResourceId("jzyx_black", "color")));
        // Ticks come every Util.countDownInterval milliseconds and report what is left as a
        // string.
        countTimer = new CountTimer(millisInFuture, Util.countDownInterval, new RequestListener() {
            @Override
            public void onResult(RequestResult result, String msg) {
                // When the countdown ends the button is restored, and no seconds text is written.
                if (RequestResult.JZYX_ACTION_RET_TIME_FINISH == result) {
                    resetTimer();
                    return;
                }
                // msg is the remaining milliseconds; "45999" shows "45s".
                captchaButton.setText(Long.parseLong(msg) / 1000 + "s");
            }
        });
        countTimer.start();
    }
}
