/*
 * Shows the signed-in account's login code and identity binding state, and routes to the password,
 * identity-binding and account-selection dialogs. Each route replaces this dialog through
 * DialogNavigator with a newly built dialog. A bound identity code is shown masked, and the
 * identity row then gets no click handler. An unbound code makes both the row and its label open
 * the binding dialog.
 */
package com.zensatra.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zensatra.sdk.AccountPopupDialog;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.Util;

public class UserCenterDialog extends AccountPopupDialog implements View.OnClickListener {
    private String phoneNumber;
    /**
     * Context for the account-selection dialog; the other dialogs here are built with the context
     * stored in JZYXSDK.
     */
    private final Context context;

    public UserCenterDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_user_center_info_onepass", "layout"), null));
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        // Icon tinting runs over the whole content view, so the layout must already be set.
        AppUtil.tintUserCenterIcons(findViewById(android.R.id.content));
        ImageButton btn_back = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (btn_back != null) {
            // INVISIBLE keeps the button's space in the layout; its listener only dismisses.
            btn_back.setVisibility(View.INVISIBLE);
            btn_back.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    dismiss();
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

        TextView dialog_user_center_woobest_account_tv = findViewById(Util.getResourceId("jzyx_user_center_woobest_account", "id"));
        TextView dialog_user_center_card_tv = findViewById(Util.getResourceId("jzyx_user_center_idcode_bind", "id"));
        TextView dialog_user_center_card_ok_tv = findViewById(Util.getResourceId("jzyx_user_center_idcode_bind_ok", "id"));
        View dialog_user_center_pwd_tv = findViewById(Util.getResourceId("jzyx_user_center_pwd", "id"));
        TextView dialog_user_center_select_account_tv = findViewById(Util.getResourceId("jzyx_user_center_select_account", "id"));
        String cardCode = JZUser.getIdCode();

        dialog_user_center_woobest_account_tv.setText(JZUser.getLoginCode());
        // The password row opens the change or first-password dialog, which picks its own form.
        dialog_user_center_pwd_tv.setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick() {
                RestPwdDialog restPwdDialog = new RestPwdDialog(JZYXSDK.getInstance().context);
                DialogNavigator.replace(UserCenterDialog.this, restPwdDialog);
            }

            @Override
            public void onFastClick() {

            }
        });
        // With a bound code, the masked code replaces the bind prompt.
        if (Util.isNotBlank(cardCode)) {
            dialog_user_center_card_ok_tv.setText(maskIdentityCode(cardCode));
            dialog_user_center_card_ok_tv.setVisibility(View.VISIBLE);
            dialog_user_center_card_tv.setVisibility(View.GONE);
        }

        View identity_row = findViewById(Util.getResourceId("jzyx_account_identity_row", "id"));
        CustomClickListener toBindIdentity = new CustomClickListener() {
            @Override
            public void onSingleClick() {
                BindIdentityDialog realNameDialog = new BindIdentityDialog(JZYXSDK.getInstance().context);
                // The binding dialog opened from here gets setHasLogout(false).
                realNameDialog.setHasLogout(false);
                DialogNavigator.replace(UserCenterDialog.this, realNameDialog);
            }

            @Override
            public void onFastClick() {

            }
        };
        // Only an unbound account gets click targets; once bound, the row does nothing.
        if (Util.isBlank(cardCode)) {
            identity_row.setOnClickListener(toBindIdentity);
            dialog_user_center_card_tv.setOnClickListener(toBindIdentity);
        }

        dialog_user_center_select_account_tv.setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick() {
                // Account selection is built with this dialog's context.
                SelectDialog selectDialog = new SelectDialog(context);
                DialogNavigator.replace(UserCenterDialog.this, selectDialog);
            }

            @Override
            public void onFastClick() {

            }
        });
    }

    /**
     * Keeps the first and last two characters and stars the rest, so "ABCDEFGH" becomes "AB****GH"
     * and "ABCDE" becomes "AB*DE". Codes of 4 or fewer characters are returned unchanged.
     */
    private String maskIdentityCode(String identityCode) {
        if (identityCode.length() <= 4) {
            return identityCode;
        }
        StringBuilder masked = new StringBuilder(identityCode.substring(0, 2));
        for (int i = 2; i < identityCode.length() - 2; i++) {
            masked.append('*');
        }
        masked.append(identityCode.substring(identityCode.length() - 2));
        return masked.toString();
    }


    @Override
    public void layoutPopupContent(int width) {
        // Top and height are fractions of the popup width. Each 0.170-tall row starts 0.200 below
        // the previous one.
        setPopupFrame("jzyx_account_user_row", width, 0.010F, 0.170F);
        setPopupFrame("jzyx_account_identity_row", width, 0.210F, 0.170F);
        setPopupFrame("jzyx_user_center_pwd", width, 0.410F, 0.170F);
        // The button sits 0.065 below the end of the last row, which ends at 0.410 + 0.170 =
        // 0.580.
        setPopupButtonFrame("jzyx_user_center_select_account", width, 0.645F);
    }

    @Override
    public float getPopupHeightRatio() {
        // A ratio of 1.050 gives room for three rows and the button, against 0.66 and 0.85 for the
        // password dialog.
        return 1.050F;
    }

    @Override
    public void onBackPressed() {
        // dismiss runs after the parent's back handling, so back closes this dialog whatever the
        // parent does.
        super.onBackPressed();
        dismiss();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }
}
