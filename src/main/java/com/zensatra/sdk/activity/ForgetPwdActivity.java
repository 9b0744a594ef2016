/*
 * Runs the first step of password recovery: the user enters an account name, which is checked
 * locally and then passed to JZLoginService.forgetCheckAccount. Any move to the next step is left
 * to that service call. Back returns to the account login screen, and close reports a login cancel
 * when no user is logged in.
 */
package com.zensatra.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.Util;

public class ForgetPwdActivity extends BaseActivity {

    /**
     * Created in onCreate before initUI, so the click handler always finds it set.
     */
    private JZLoginService service;

    private void initUI() {
        ImageButton btnBack = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (null != btnBack) {
            btnBack.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    // Started without a "fromFlag" extra, so CommonLoginActivity's flag stays null
                    // and its own back button leads to StartActivity.
                    Intent intent = new Intent(ForgetPwdActivity.this, CommonLoginActivity.class);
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


        Button nextSetUp = findViewById(Util.getResourceId("jzyx_phone_next_setup", "id"));
        // Looked up outside the null check and made final so the click handler can read it.
        final EditText accountInput = findViewById(Util.getResourceId("jzyx_forget_account_input_text", "id"));
        if (null != nextSetUp) {
            nextSetUp.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    String account = accountInput.getText().toString();
                    Util.hideSoftKeyboard(ForgetPwdActivity.this);
                    // Blank input is rejected first, then any length outside 6 to 50 inclusive;
                    // for example a 51-character account shows the length toast and makes no
                    // request.
                    if (Util.isBlank(account)) {
                        Util.showToast(Util.getText("jzyx_account_blank"));
                        return;
                    }
                    if (account.length() < 6 || account.length() > 50) {
                        Util.showToast(Util.getText("jzyx_login_and_fgt_account_len"));
                        return;
                    }
                    // Nothing else happens here after the request; the screen stays open, and what
                    // follows depends on the service call.
                    service.forgetCheckAccount(ForgetPwdActivity.this, account);
                }

                @Override
                public void onFastClick() {
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "compact" size type is set first, before the layout is shown and before
        // super.onCreate.
        super.setSizeType("compact");
        View v = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_forget_pwd", "layout"), null);
        setContentView(v);
        service = new JZLoginService();
        super.onCreate(savedInstanceState);
        initUI();
    }
}
