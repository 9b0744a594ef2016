/*
 * Runs the account-and-password login screen. onCreate shows the layout, stores the optional
 * "fromFlag" extra and creates a JZLoginService, then initUI wires the back, close, phone-login,
 * forgot-password, agreement checkbox and login controls. The login button checks the input, then
 * either calls the service right away or, while the agreement box is unchecked, goes through
 * confirmPrivacy. confirmPrivacy shows a confirmation dialog that ticks the box and runs the
 * deferred login. The privacyConfirmationDialog field holds the dialog that is showing, so a
 * second one is not stacked and onDestroy can dismiss it.
 */
package com.zensatra.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatra.sdk.core.ConfigInfo;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.dialog.PrivacyConfirmationDialog;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.HrefToWebView;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.Util;

public class CommonLoginActivity extends BaseActivity {

    /**
     * Value of the "fromFlag" extra, read in onCreate; stays null when the intent carries no
     * extras, and the back button then falls back to StartActivity.
     */
    private String flag;
    private JZLoginService service;
    private CheckBox checkBox;
    private PrivacyConfirmationDialog privacyConfirmationDialog;

    /**
     * Returns false when nothing blocks the action (no checkbox, or already checked), so the
     * caller runs it directly. Returns true whenever the box is unchecked, even when no dialog is
     * opened because the activity is unusable or one is already showing; in those cases
     * onConfirmed is not run by this call.
     */
    private boolean confirmPrivacy(final Runnable onConfirmed) {
        if (checkBox == null || checkBox.isChecked()) {
            return false;
        }
        if (SdkUi.isActivityUsable(this)
                && (privacyConfirmationDialog == null || !privacyConfirmationDialog.isShowing())) {
            final PrivacyConfirmationDialog dialog = new PrivacyConfirmationDialog(this, checkBox.getText(),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Checked again at confirmation time, since the user may confirm after
                            // the activity has started finishing; checking the box first also
                            // fires the checkbox listener before the deferred action runs.
                            if (SdkUi.isActivityUsable(CommonLoginActivity.this)) {
                                checkBox.setChecked(true);
                                onConfirmed.run();
                            }
                        }
                    });
            // Stored before show(), so a second tap during display sees isShowing() and does not
            // open another dialog.
            privacyConfirmationDialog = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Identity check: only clears the field if it still points at this dialog, so
                    // dismissing an older dialog cannot drop the reference to a newer one.
                    if (privacyConfirmationDialog == dialog) {
                        privacyConfirmationDialog = null;
                    }
                }
            });
            dialog.show();
        }
        return true;
    }

    private void initUI() {
        ImageButton btnBack = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (null != btnBack) {
            btnBack.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    // Blank flags and flags that match no known screen both lead to StartActivity;
                    // only "PhoneInputActivity" returns to the phone input screen.
                    if (Util.isBlank(flag)) {
                        Intent intent = new Intent(CommonLoginActivity.this, StartActivity.class);
                        startActivity(intent);
                    } else {
                        if ("StartActivity".equals(flag)) {
                            Intent intent = new Intent(CommonLoginActivity.this, StartActivity.class);
                            startActivity(intent);
                        } else if ("PhoneInputActivity".equals(flag)) {
                            Intent intent = new Intent(CommonLoginActivity.this, PhoneInputActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(CommonLoginActivity.this, StartActivity.class);
                            startActivity(intent);
                        }
                    }
                    // Finishing after the new screen starts keeps this login screen from staying
                    // in the back stack.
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
                    // Cancel is reported to the SDK's login result listener only when no user is
                    // logged in, so closing after a successful login sends nothing.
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

        Button gotoPhone = findViewById(Util.getResourceId("jzyx_phone_goto_phone", "id"));
        if (null != gotoPhone) {
            gotoPhone.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    Intent intent = new Intent(CommonLoginActivity.this, PhoneInputActivity.class);
                    Bundle bundle = new Bundle();
                    // Tags the intent with this screen's name under the same "fromFlag" key this
                    // class reads in onCreate.
                    bundle.putString("fromFlag", "CommonLoginActivity");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }
        TextView forgetPwd = findViewById(Util.getResourceId("jzyx_common_login_forget_pwd", "id"));
        if (null != forgetPwd) {
            forgetPwd.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    Intent intent = new Intent(CommonLoginActivity.this, ForgetPwdActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fromFlag", "CommonLoginActivity");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }
        checkBox = findViewById(Util.getResourceId("jzyx_common_login_check", "id"));
        // Agreement label as HTML with two anchors built from the SDK context's protocol and
        // privacy URLs; it is set as raw text and handed with the checkbox to HrefToWebView.
        String agreeProProtocolText = "我已阅读并同意" +
                "<a color=\"#999999\" href='" + AppUtil.getProtocolUrl(JZYXSDK.getInstance().context) + "'>《用户协议》</a>" +
                "和<a href='" + AppUtil.getPrivacyUrl(JZYXSDK.getInstance().context) + "'>《隐私政策》</a>";

        checkBox.setText(agreeProProtocolText);

        HrefToWebView hrefToWebView = new HrefToWebView();
        hrefToWebView.gotoWebProtocolView(this, checkBox, true);

        //设置checkbox监听器
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The checked state is mirrored into ConfigInfo's phone protocol flag both ways;
                // the "sdk_protocol_check" mark is sent only when the box becomes checked.
                if (isChecked) {
                    MarkHelper.getInstance().mark("sdk_protocol_check");
                    ConfigInfo.getInstance().setPhoneProtocol(true);
                } else {
                    ConfigInfo.getInstance().setPhoneProtocol(false);
                }
            }
        });

        // Runs after the listener is registered, so restoring a previous acceptance also fires the
        // listener: it marks the event and sets the phone protocol flag to true.
        if (ConfigInfo.getInstance().isHasCheckPrivacy()) {
            checkBox.setChecked(ConfigInfo.getInstance().isHasCheckPrivacy());
        }

        final EditText passwordInput = findViewById(Util.getResourceId("jzyx_common_pwd_input", "id"));
        final EditText accountInput = findViewById(Util.getResourceId("jzyx_common_login_input", "id"));
        ImageView isVisible = findViewById(Util.getResourceId("jzyx_password_is_visible", "id"));
        // Helper from BaseActivity that binds the visibility icon to the password field.
        passwordShowOrHidden(isVisible, passwordInput);

        Button btnLogin = findViewById(Util.getResourceId("jzyx_login_btn_login", "id"));
        btnLogin.setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick() {
                final String account = accountInput.getText().toString();
                final String password = passwordInput.getText().toString();
                Util.hideSoftKeyboard(CommonLoginActivity.this);
                // Checks run in order and stop at the first failure: blank account, blank
                // password, then an account length of 6 to 50 inclusive (5 characters is rejected,
                // 50 is accepted). The password length is not checked here.
                if (Util.isBlank(account)) {
                    Util.showToast(Util.getText("jzyx_common_login_account_blank"));
                    return;
                }
                if (Util.isBlank(password)) {
                    Util.showToast(Util.getText("jzyx_common_login_pwd_blank"));
                    return;
                }
                if (account.length() < 6 || account.length() > 50) {
                    Util.showToast(Util.getText("jzyx_login_and_fgt_account_len"));
                    return;
                }
                // Wrapping the login call lets it run now, or later from the privacy dialog's
                // confirm callback with the same account and password.
                Runnable loginAction = new Runnable() {
                    @Override
                    public void run() {
                        service.commonLogin(CommonLoginActivity.this, account, password);
                    }
                };
                if (confirmPrivacy(loginAction)) {
                    return;
                }
                loginAction.run();
            }

            @Override
            public void onFastClick() {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and the extras and service are prepared before super.onCreate; initUI
        // comes last because its view lookups need the content view.
        View v = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_common_login", "layout"), null);
        setContentView(v);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            flag = bundle.getString("fromFlag");
        }
        service = new JZLoginService();
        super.onCreate(savedInstanceState);
        MarkHelper.getInstance().mark("sdk_common_login_button");

        initUI();
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still on screen when the activity is destroyed, and clears the field
        // so nothing refers to the old window.
        if (privacyConfirmationDialog != null) {
            privacyConfirmationDialog.dismiss();
            privacyConfirmationDialog = null;
        }
        super.onDestroy();
    }
}
