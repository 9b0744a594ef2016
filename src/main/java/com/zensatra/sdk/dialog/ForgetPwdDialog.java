/*
 * Resets a forgotten password for a phone account. The user requests a captcha for the stored
 * login code, then enters that captcha and a new password, which are checked locally before the
 * login service is asked to reset. startTimer and resetTimer drive the captcha button's countdown,
 * and onStop cancels any countdown still running. The back button and the system back key both
 * swap this dialog for the phone-password login dialog through DialogNavigator, while the close
 * button ends the flow. setPhoneNumber and setLoginCode must be called before showing, since
 * onCreate reads the phone number and every button reads the login code.
 */
package com.zensatra.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.AccountPopupDialog;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.PassWordUtil;
import com.zensatra.sdk.utils.Util;

public class ForgetPwdDialog extends AccountPopupDialog implements View.OnClickListener {

    /**
     * Kept so the next dialog and the reset request can be given the context this dialog was
     * created with.
     */
    Context mContext;
    /**
     * Set only by startTimer; onStop cancels and clears it.
     */
    private CountTimer countTimer;
    private Button captchaButton;
    private JZLoginService service;
    /**
     * Spaces are stripped before each use, so a login code such as "12 34" is sent as "1234".
     */
    private String loginCode;
    /**
     * Only displayed by this dialog; the login code is what gets sent to the service.
     */
    private String phoneNumber;

    public ForgetPwdDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The phone label and the captcha button are looked up without null checks, so the layout must
     * contain them; the back, close and next-step controls are optional.
     */
    private void initUI() {
        TextView phone = findViewById(Util.getResourceId("jzyx_forget_phone_show", "id"));
        phone.setText(phoneNumber);
        ImageButton back = this.findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (back != null) {
            back.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {

                }

                @Override
                public void onSingleClick() {
                    showPhonePwdLoginDialog();
                }
            });
        }

        ImageButton close_btn = this.findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (close_btn != null) {
            close_btn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {

                }

                @Override
                public void onSingleClick() {
                    // Only a session with no signed-in user reports a cancelled login and records
                    // the cancel event; a signed-in user just closes the dialog.
                    if (!JZUser.hasLogin()) {
                        JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                        MarkHelper.getInstance().mark("sdk_login_cancel", "sdk_close_forget_window");
                    }
                    ForgetPwdDialog.this.dismiss();
                }
            });
        }
        captchaButton = findViewById(Util.getResourceId("jzyx_phone_login_captcha_btn_captcha", "id"));
        captchaButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick() {

            }

            @Override
            public void onSingleClick() {
                // Disabled before the request so repeated taps cannot send more codes; it stays
                // disabled until resetTimer enables it again.
                captchaButton.setEnabled(false);
                String accountStr = loginCode.replace(" ", "");
                service.fpCodeSendDialog(ForgetPwdDialog.this, accountStr, "phone");
            }
        });

        EditText captcha_et = findViewById(Util.getResourceId("jzyx_forget_pwd_captcha_et", "id"));
        Button next_setup = findViewById(Util.getResourceId("jzyx_forget_pwd_next_setup", "id"));
        EditText reset_et = findViewById(Util.getResourceId("jzyx_forget_reset_pwd", "id"));
        ImageView switchImg = findViewById(Util.getResourceId("jzyx_password_is_visible", "id"));
        passwordShowOrHidden(switchImg, reset_et);

        if (next_setup != null) {
            next_setup.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    String loginCodeStr = loginCode.replace(" ", "");
                    String captchaStr = captcha_et.getText().toString();
                    captchaStr = captchaStr.replace(" ", "");
                    String newPwdStr = reset_et.getText().toString();
                    newPwdStr = newPwdStr.replace(" ", "");

                    // Checks run in order and stop at the first failure with a toast: blank
                    // captcha, blank password, length outside 6 to 32, password equal to the
                    // account, then consecutive or repeated characters. Spaces are removed first,
                    // so "ab cd ef" is checked as the six-character "abcdef" and passes the length
                    // rule.
                    if (Util.isBlank(captchaStr)) {
                        Util.showToast(Util.getText("jzyx_captcha_error_blank"));
                        return;
                    }
                    if (Util.isBlank(newPwdStr)) {
                        Util.showToast(Util.getText("jzyx_new_pwd_blank"));
                        return;
                    }
                    if (newPwdStr.length() < 6 || newPwdStr.length() > 32) {
                        Util.showToast(Util.getText("jzyx_pwd_len_invalid"));
                        return;
                    }
                    if (loginCodeStr.equals(newPwdStr)) {
                        Util.showToast(Util.getText("jzyx_account_eq_pwd"));
                        return;
                    }
                    if (PassWordUtil.isConsecutive(newPwdStr) || PassWordUtil.same(newPwdStr)) {
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    }
                    // Only input that passed every check reaches the service, already stripped of
                    // spaces.
                    service.fpResetPasswordDialog(mContext, ForgetPwdDialog.this, loginCodeStr, newPwdStr, captchaStr);
                }

                @Override
                public void onFastClick() {
                }
            });
        }
    }

    /**
     * Prefills the login dialog with the login code and passes on this dialog's owner activity
     * when there is one. DialogNavigator then shows the login dialog before this one is dismissed.
     */
    private void showPhonePwdLoginDialog() {
        PhonePwdLoginDialog dialog = new PhonePwdLoginDialog(mContext);
        dialog.setPhoneNumber(this.loginCode);
        if (getOwnerActivity() != null) {
            dialog.setOwnerActivity(getOwnerActivity());
        }
        DialogNavigator.replace(this, dialog);
    }

    public String getLoginCode() {
        return loginCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void layoutPopupContent(int width) {
        setPopupFrame("jzyx_account_phone_label", width, 0.000f, 0.070f);
        setPopupControlFrame("jzyx_forget_phone_show", width, 0.085f);
        setPopupControlFrame("jzyx_account_captcha_row", width, 0.275f);
        setPopupControlFrame("jzyx_account_password_row", width, 0.465f);
        setPopupButtonFrame("jzyx_forget_pwd_next_setup", width, 0.655f);
    }

    @Override
    public float getPopupHeightRatio() {
        return 1.06f;
    }

    @Override
    public void onBackPressed() {
        showPhonePwdLoginDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View contentView = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_forget_dialog_captcha", "layout"), null);
        setContentView(contentView);
        super.onCreate(savedInstanceState);
        service = new JZLoginService();
        initUI();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        super.onStop();
    }

    @Override
    public void resetTimer() {
        if (countTimer != null) {
            countTimer.cancel();
        }
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(JZYXSDK.getInstance().context.getColor(Util.getResourceId("jzyx_new_gray", "color")));
        captchaButton.setText(Util.getText("jzyx_phone_get_cap"));
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void show() {
        if (!SdkUi.prepareToShow(this)) return;
        super.show();
        MarkHelper.getInstance().mark("sdk_forget_window");
    }

    @Override
    public void startTimer(long millisInFuture) {
        // The button stays disabled and turns black for as long as the countdown runs.
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(JZYXSDK.getInstance().context.getColor(Util.getResourceId("jzyx_black", "color")));
        countTimer = new CountTimer(millisInFuture, Util.countDownInterval, new RequestListener() {
            @Override
            public void onResult(RequestResult action, String data) {
                if (RequestResult.JZYX_ACTION_RET_TIME_FINISH == action) {
                    resetTimer();
                    return;
                }
                // Tick data is parsed as milliseconds and integer division drops the remainder, so
                // "59800" is shown as "59s".
                long countdown = Long.parseLong(data);
                countdown = countdown / 1000;
                String countDownStr = countdown + "s";
                captchaButton.setText(countDownStr);
            }
        });
        countTimer.start();
    }

}
