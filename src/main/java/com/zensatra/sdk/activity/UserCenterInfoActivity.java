/*
 * Shows the logged-in account's user center: the login code, the bound phone and ID code, and
 * entries to bind a phone, bind an identity, change the password or switch accounts. The values
 * are read from JZUser once, in initUI, so they reflect the state when the screen was created.
 * Every entry that opens another screen or dialog also finishes this activity. Screens that want
 * to come back here, such as ResetPwdActivity, start it again.
 */
package com.zensatra.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.dialog.BindIdentityDialog;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.Util;

public class UserCenterInfoActivity extends BaseActivity {

    private void initUI() {
        // Tints the icons in the whole content view before the handlers are wired.
        AppUtil.tintUserCenterIcons(findViewById(android.R.id.content));
        // 返回按钮
        ImageButton backButton = findViewById(Util
                .getResourceId("jzyx_window_back", "id"));
        if (backButton != null) {
            backButton.setOnClickListener(new CustomClickListener() {

                @Override
                public void onSingleClick() {
                    // 退出
                    finish();
                }

                @Override
                public void onFastClick() {
                }

            });
        }

        // 关闭按钮
        ImageButton closeButton = findViewById(Util
                .getResourceId("jzyx_window_close", "id"));
        if (closeButton != null) {
            closeButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }
        TextView accountText = findViewById(Util.getResourceId(
                "jzyx_user_center_woobest_account", "id"));
        TextView phone_bindButton = findViewById(Util.getResourceId(
                "jzyx_user_center_phone_bind", "id"));
        TextView bind_ok = findViewById(Util.getResourceId(
                "jzyx_user_center_phone_bind_ok", "id"));

        TextView idcode_bindButton = findViewById(Util.getResourceId(
                "jzyx_user_center_idcode_bind", "id"));
        TextView idcode_bind_ok = findViewById(Util.getResourceId(
                "jzyx_user_center_idcode_bind_ok", "id"));
        // A blank value means nothing is bound yet. In that case the bind entry stays visible and
        // the "bound" label keeps its layout state.
        String phoneExt = JZUser.getPhoneExt();
        String idcode = JZUser.getIdCode();
        accountText.setText(JZUser.getLoginCode());
        if (phone_bindButton != null) {
            // When a phone is bound, the number replaces the bind entry. The listener below is
            // still attached but cannot be tapped while the button is GONE.
            if (Util.isNotBlank(phoneExt)) {
                bind_ok.setText(phoneExt);
                bind_ok.setVisibility(View.VISIBLE);

                phone_bindButton.setVisibility(View.GONE);
            }
            phone_bindButton.setOnClickListener(new CustomClickListener() {

                @Override
                public void onSingleClick() {
                    // Opens phone binding and finishes, so a completed binding returns to a
                    // freshly built user center only if that screen starts it again.
                    Intent intent = new Intent(UserCenterInfoActivity.this,
                            BindPhoneActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }
        // Same pattern as the phone: a bound ID code is shown and its bind entry is hidden. Unlike
        // the phone views, these views are used without null checks.
        if(Util.isNotBlank(idcode)){
            idcode_bind_ok.setText(idcode);
            idcode_bind_ok.setVisibility(View.VISIBLE);
            idcode_bindButton.setVisibility(View.GONE);
        }
        idcode_bindButton.setOnClickListener(new CustomClickListener() {

            @Override
            public void onSingleClick() {
                // The dialog is built on the SDK's stored context, not on this activity, which
                // finishes right after the dialog is shown.
                BindIdentityDialog mDialog = new BindIdentityDialog(JZYXSDK.getInstance().context);
                mDialog.show();
                mDialog.setHasLogout(false);
                UserCenterInfoActivity.this.finish();
            }

            @Override
            public void onFastClick() {
            }
        });

        TextView pwdButton = findViewById(Util.getResourceId(
                "jzyx_user_center_pwd", "id"));
        // Opens ResetPwdActivity. That screen's back button reopens this user center.
        pwdButton.setOnClickListener(new CustomClickListener() {

            @Override
            public void onSingleClick() {
                // resetpwd
                Intent intent = new Intent(UserCenterInfoActivity.this,
                        ResetPwdActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFastClick() {
            }
        });

        // 账号切换按钮
        TextView selectAccount = findViewById(Util.getResourceId(
                "jzyx_user_center_select_account", "id"));
        if (selectAccount != null) {
            // Opens account selection and closes the user center.
            selectAccount.setOnClickListener(new CustomClickListener() {

                @Override
                public void onSingleClick() {
                    // selectAccount
                    Intent intent = new Intent(UserCenterInfoActivity.this,
                            SelectActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFastClick() {
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "wide" size is set before the content view and before BaseActivity.onCreate. initUI
        // runs last, once views can be found.
        setSizeType("wide");
        LayoutInflater inflator = getLayoutInflater();
        int layout = Util
                .getResourceId("jzyx_activity_user_center_info", "layout");
        View view = inflator.inflate(layout, null);
        setContentView(view);
        super.onCreate(savedInstanceState);
        initUI();
    }

}
