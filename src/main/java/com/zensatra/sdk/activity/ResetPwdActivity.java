/*
 * Lets a logged-in user set a new password. One form needs the old password and calls
 * modifyPassword; the other sets a password without it and calls modifyPasswordNotPwd. onCreate
 * chooses between the two layouts and the window size. It uses the "compact" form when the stored
 * login type is wx, qq or taptap, or when the SDK reports that no password has been set. Otherwise
 * it uses the "common" form with an old-password field. initUI then wires the controls of both
 * forms. A submit handler is attached only when its button is found in the inflated layout. Back
 * returns to UserCenterInfoActivity; close just finishes.
 */
package com.zensatra.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zensatra.sdk.common.JZAccountStore;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.PassWordUtil;
import com.zensatra.sdk.utils.Util;

public class ResetPwdActivity extends BaseActivity {
    /**
     * Created in onCreate before initUI, because both submit handlers call it.
     */
    private JZLoginService service;

    private void initUI() {
        // 返回按钮
        ImageButton backButton = findViewById(Util
                .getResourceId("jzyx_window_back", "id"));
        if (backButton != null) {
            // Opens the user center again and finishes this screen, so back navigation does not
            // pile up copies of the two screens.
            backButton.setOnClickListener(new CustomClickListener() {

                @Override
                public void onSingleClick() {
                    // 退出
                    Intent intent = new Intent(ResetPwdActivity.this,
                            UserCenterInfoActivity.class);
                    startActivity(intent);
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
        final EditText oldPwdEditText = findViewById(Util
                .getResourceId("jzyx_reset_pwd_old_id", "id"));
        final EditText newPwdEditText = findViewById(Util
                .getResourceId("jzyx_reset_pwd_new_id", "id"));

        ImageView newPwdToggle = findViewById(Util.getResourceId(
                "jzyx_password_is_visible", "id"));

        ImageView oldPwdToggle = findViewById(Util.getResourceId(
                "jzyx_old_password_is_visible", "id"));

        passwordShowOrHidden(newPwdToggle, newPwdEditText);
        passwordShowOrHidden(oldPwdToggle, oldPwdEditText);
        Button submitButton = findViewById(Util.getResourceId(
                "jzyx_reset_pwd_submit", "id"));
        // Attached only when the layout contains the old-password form's submit button.
        if (submitButton != null) {
            submitButton.setOnClickListener(new CustomClickListener() {

                @Override
                public void onSingleClick() {
                    Util.hideSoftKeyboard(ResetPwdActivity.this);
                    // Spaces are removed from both fields before any check, so the length and
                    // equality rules apply to the stripped text.
                    String oldPwd = oldPwdEditText.getText().toString().replace(" ", "");
                    String newPwd = newPwdEditText.getText().toString().replace(" ", "");
                    // The login code must be non-null here, because it is compared with equals
                    // below. This stops the new password from being the account name itself.
                    String currInputAccount = JZUser.getLoginCode();
                    // 输入参数校验
                    if (Util.isBlank(oldPwd)) {
                        Util.showToast(Util
                                .getText("jzyx_reset_pwd_old_error_blank"));
                        return;
                    } else if (Util.isBlank(newPwd)) {
                        Util.showToast(Util
                                .getText("jzyx_reset_pwd_new_error_blank"));
                        return;
                    } else if (newPwd.length() < 6 || newPwd.length() > 32) {
                        Util.showToast(Util.getText("jzyx_pwd_len_invalid"));
                        return;
                    } else if (currInputAccount.equals(newPwd)) {
                        Util.showToast(Util.getText("jzyx_account_eq_pwd"));
                        return;
                    } else if (PassWordUtil.isConsecutive(newPwd)) {//连续字符
                        Util.logD("连续字符");
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    } else if (PassWordUtil.same(newPwd)) {//相同字符
                        Util.logD("相同字符");
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    } else if (newPwd.equals(oldPwd)) {
                        Util.showToast(Util
                                .getText("jzyx_reset_pwd_error_no_change"));
                        return;
                    }
                    // Sends the user id from JZUser with the old and new passwords. The result is
                    // handled by the service.
                    service.modifyPassword(ResetPwdActivity.this,
                            JZUser.getUserId(), oldPwd, newPwd);
                }

                @Override
                public void onFastClick() {
                }
            });
        }


        final EditText snsPwdEditText = findViewById(Util
                .getResourceId("jzyx_reset_pwd_new_sns", "id"));

        ImageView snsPwdToggle = findViewById(Util.getResourceId(
                "jzyx_password_is_visible_f", "id"));

        passwordShowOrHidden(snsPwdToggle, snsPwdEditText);
        Button submitFButton = findViewById(Util.getResourceId(
                "jzyx_reset_pwd_sns_submit", "id"));
        // This form has no old-password field, so it skips the blank-old and unchanged checks but
        // keeps the same strength rules.
        if (submitFButton != null) {
            submitFButton.setOnClickListener(new CustomClickListener() {

                @Override
                public void onSingleClick() {
                    Util.hideSoftKeyboard(ResetPwdActivity.this);
                    String newPwd = snsPwdEditText.getText().toString().replace(" ", "");
                    String currInputAccount = JZUser.getLoginCode();

                    // 输入参数校验
                    if (Util.isBlank(newPwd)) {
                        Util.showToast(Util
                                .getText("jzyx_reset_pwd_new_error_blank"));
                        return;
                    } else if (newPwd.length() < 6 || newPwd.length() > 32) {
                        Util.showToast(Util.getText("jzyx_pwd_len_invalid"));
                        return;
                    } else if (currInputAccount.equals(newPwd)) {
                        Util.showToast(Util.getText("jzyx_account_eq_pwd"));
                        return;
                    } else if (PassWordUtil.isConsecutive(newPwd)) {//连续字符
                        Util.logD("连续字符");
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    } else if (PassWordUtil.same(newPwd)) {//相同字符
                        Util.logD("相同字符");
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    }

                    // Sets the password using only the user id and the new password.
                    service.modifyPasswordNotPwd(ResetPwdActivity.this,
                            JZUser.getUserId(), newPwd);
                }

                @Override
                public void onFastClick() {
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        View view = null;
        LayoutInflater inflator = getLayoutInflater();
        // The default size is "common". Each branch that inflates the compact layout switches it
        // to "compact" before setContentView.
        setSizeType("common");
        // Looks up how the current account logged in, keyed by its login code, in the local
        // account store.
        String loginType = new JZAccountStore(this).getLoginType(JZUser.getLoginCode());
        if ("wx".equals(loginType) || "qq".equals(loginType)  || "taptap".equals(loginType)) {
            // 微信、QQ或TapTap登录
            setSizeType("compact");
            int layout = Util.getResourceId("jzyx_activity_reset_pwd_sns",
                    "layout");
            view = inflator.inflate(layout, null);
        } else {
            // For an account without a third-party login, a getHasPwd() value of 0 also leads to
            // the form without an old password. Any other value shows the full form.
            if (JZYXSDK.getInstance().getHasPwd() == 0) {
                setSizeType("compact");
                // 未设置过密码
                int layout = Util.getResourceId("jzyx_activity_reset_pwd_sns",
                        "layout");
                view = inflator.inflate(layout, null);
            } else {
                int layout = Util.getResourceId("jzyx_activity_reset_pwd",
                        "layout");
                view = inflator.inflate(layout, null);
            }
        }
        // The content is set before BaseActivity.onCreate, and initUI runs last, once views can be
        // looked up.
        setContentView(view);
        super.onCreate(savedInstanceState);
        service = new JZLoginService();
        initUI();
    }

}
