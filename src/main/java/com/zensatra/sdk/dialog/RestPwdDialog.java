/*
 * Lets a signed-in user change the password, or set a first one when the account reports has_pwd
 * 0. onCreate picks one of two layouts from that flag, and the same flag later picks the popup row
 * layout and height. initUI wires both forms, but each submit listener is attached only if its
 * button is found. Each submit strips spaces, checks the new password locally and stops with a
 * toast at the first rule that fails. Only input that passes every check goes to the login
 * service. Back returns to the user center dialog, while close only dismisses.
 */
package com.zensatra.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zensatra.sdk.AccountPopupDialog;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.PassWordUtil;
import com.zensatra.sdk.utils.Util;

/**
 * 修改密码对话框；账号未设置过密码时显示设置密码界面
 */
public class RestPwdDialog extends AccountPopupDialog implements View.OnClickListener {
    /**
     * Context used for the back-key return and passed to both service calls.
     */
    private final Context context;
    private String phoneNumber;
    private JZLoginService service;
    /**
     * True when the account has no password yet. It is set in onCreate and read by the layout
     * methods.
     */
    private boolean settingFirstPassword;


    public RestPwdDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // has_pwd 0 selects the first-password layout; any other value selects the old/new form.
        settingFirstPassword = JZUser.getUserInfo().getHas_pwd() == 0;
        setContentView(settingFirstPassword ? getLayoutInflater().inflate(Util.getResourceId("jzyx_dialog_reset_pwd_sns", "layout"), null) : getLayoutInflater().inflate(Util.getResourceId("jzyx_dialog_reset_pwd", "layout"), null));
        super.onCreate(savedInstanceState);
        service = new JZLoginService();
        initUI();
    }

    private void initUI() {
        ImageButton btn_back = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (btn_back != null) {
            btn_back.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    // Going back swaps this dialog for a new user center dialog through the
                    // navigator.
                    UserCenterDialog userCenterDialog = new UserCenterDialog(JZYXSDK.getInstance().context);
                    DialogNavigator.replace(RestPwdDialog.this, userCenterDialog);
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        ImageButton close_btn = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (close_btn != null) {
            close_btn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    dismiss();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        final EditText old_edit = findViewById(Util.getResourceId("jzyx_reset_pwd_old_id", "id"));
        final EditText new_edit = findViewById(Util.getResourceId("jzyx_reset_pwd_new_id", "id"));
        final ImageView passWordIsVisible = findViewById(Util.getResourceId("jzyx_password_is_visible", "id"));
        final ImageView oldPassWordIsVisible = findViewById(Util.getResourceId("jzyx_old_password_is_visible", "id"));

        // Each eye icon toggles its own field: one for the old password and one for the new.
        passwordShowOrHidden(passWordIsVisible, new_edit);
        passwordShowOrHidden(oldPassWordIsVisible, old_edit);

        Button resetPwdButton = findViewById(Util.getResourceId("jzyx_reset_pwd_submit", "id"));
        if (resetPwdButton != null) {
            resetPwdButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    Util.hideSoftKeyboard(JZYXSDK.getInstance().context);
                    // replace removes every space, not just the ends, so "ab c123" becomes
                    // "abc123" and meets the 6-character minimum.
                    String old_ps = old_edit.getText().toString().replace(" ", "");
                    String new_ps = new_edit.getText().toString().replace(" ", "");
                    String username = JZUser.getLoginCode();
                    // 检查密码不能为空
                    if (Util.isBlank(old_ps)) {
                        Util.showToast(Util.getText("jzyx_reset_pwd_old_error_blank"));
                        return;
                    }
                    if (Util.isBlank(new_ps)) {
                        Util.showToast(Util.getText("jzyx_reset_pwd_new_error_blank"));
                        return;
                    }

                    // Length is checked after spaces are removed and must be 6 to 32 characters
                    // inclusive.
                    if (new_ps.length() < 6 || new_ps.length() > 32) {
                        Util.showToast(Util.getText("jzyx_pwd_len_invalid"));
                        return;
                    }

                    // The new password may not equal the login code.
                    if (username.equals(new_ps)) {
                        Util.showToast(Util.getText("jzyx_account_eq_pwd"));
                        return;
                    }

                    // Passwords that PassWordUtil judges a consecutive run, or all one repeated
                    // character, get the same toast.
                    if (PassWordUtil.isConsecutive(new_ps)) {
                        Util.logD("连续字符");
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    }
                    if (PassWordUtil.same(new_ps)) {
                        Util.logD("相同字符");
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    }
                    // 新旧密码不能相同
                    if (new_ps.equals(old_ps)) {
                        Util.showToast(Util.getText("jzyx_reset_pwd_error_no_change"));
                        return;
                    }
                    // Only input that passes every check reaches the service, which gets this
                    // dialog, the user id and both passwords.
                    service.modifyPasswordDialog(context, RestPwdDialog.this, JZUser.getUserId(), old_ps, new_ps);
                }

                @Override
                public void onFastClick() {

                }
            });
        }

        // The first-password submit listener is added only if this layout has that button.
        final EditText sns_pwd_edit = findViewById(Util.getResourceId("jzyx_reset_pwd_new_sns", "id"));
        final ImageView passWordIsVisibleF = findViewById(Util.getResourceId("jzyx_password_is_visible_f", "id"));
        passwordShowOrHidden(passWordIsVisibleF, sns_pwd_edit);
        Button resetPwdSnsButton = findViewById(Util.getResourceId("jzyx_reset_pwd_sns_submit", "id"));
        if (resetPwdSnsButton != null) {
            resetPwdSnsButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    Util.hideSoftKeyboard(JZYXSDK.getInstance().context);
                    // Spaces are stripped the same way as in the full form before any check.
                    String sns_new_ps = sns_pwd_edit.getText().toString().replace(" ", "");
                    String username = JZUser.getLoginCode();
                    // 检查密码不能为空
                    if (Util.isBlank(sns_new_ps)) {
                        Util.showToast(Util.getText("jzyx_reset_pwd_new_error_blank"));
                        return;
                    }
                    // The first-password form takes 6 to 32 characters, like the full form.
                    if (sns_new_ps.length() < 6 || sns_new_ps.length() > 32) {
                        Util.showToast(Util.getText("jzyx_pwd_len_invalid"));
                        return;
                    }
                    // Applies the same login-code, run and repeat checks as the full form; there
                    // is no old password to compare.
                    if (username.equals(sns_new_ps)) {
                        Util.showToast(Util.getText("jzyx_account_eq_pwd"));
                        return;
                    }
                    if (PassWordUtil.isConsecutive(sns_new_ps)) {
                        Util.logD("连续字符");
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    }
                    if (PassWordUtil.same(sns_new_ps)) {
                        Util.logD("相同字符");
                        Util.showToast(Util.getText("jzyx_pwd_role_invalid"));
                        return;
                    }
                    // The first-password call takes only the new password.
                    service.modifyPasswordNotPwdDialog(context, RestPwdDialog.this, JZUser.getUserId(), sns_new_ps);
                }

                @Override
                public void onFastClick() {

                }
            });
        }
    }


    @Override
    public void layoutPopupContent(int width) {
        // Offsets are fractions of the width. The first-password form has one field row with the
        // button 0.19 lower. The full form has two rows and the button, each 0.19 apart.
        if (settingFirstPassword) {
            setPopupControlFrame("jzyx_account_password_row", width, 0.032F);
            setPopupButtonFrame("jzyx_reset_pwd_sns_submit", width, 0.222F);
            return;
        }
        setPopupControlFrame("jzyx_account_old_password_row", width, 0.032F);
        setPopupControlFrame("jzyx_account_password_row", width, 0.222F);
        setPopupButtonFrame("jzyx_reset_pwd_submit", width, 0.412F);
    }

    @Override
    public float getPopupHeightRatio() {
        // The one-field form uses the smaller height ratio: 0.66 against 0.85.
        return settingFirstPassword ? 0.66F : 0.85F;
    }

    @Override
    public void onBackPressed() {
        // Back returns to the user center rather than just closing.
        UserCenterDialog userCenterDialog = new UserCenterDialog(context);
        DialogNavigator.replace(this, userCenterDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void show() {
        // Showing is skipped when SdkUi.prepareToShow declines.
        if (!SdkUi.prepareToShow(this)) {
            return;
        }
        super.show();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

}
