/*
 * Identity-binding popup that asks the logged-in account for a real name and an 18-character ID
 * number and submits them through JZLoginService. onCreate inflates the layout, wires the buttons,
 * snapshots every view's original dimensions and then creates the service. updatePopupLayout
 * rescales all snapshotted views by the ratio of the current popup width to a 336dp design width
 * and sizes the window to the measured content. Close, back and "other account" all call logout,
 * which while hasLogout is set drops the stored account and reports a login cancel to the SDK
 * listener.
 */
package com.zensatra.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zensatra.sdk.AccountPopupDialog;
import com.zensatra.sdk.activity.StartActivity;
import com.zensatra.sdk.common.JZAccountStore;
import com.zensatra.sdk.core.ConfigInfo;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.JZStoreToken;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class BindIdentityDialog extends AccountPopupDialog implements View.OnClickListener {
    /**
     * Width in dp that the layout's dimensions were designed for; at exactly this width the scale
     * factor is 1.
     */
    private static final float DESIGN_WIDTH_DP = 336.0F;
    Context mContext;
    private JZLoginService service;
    private EditText nameText;
    private EditText idCodeText;
    private boolean hasLogout;
    /**
     * Last pixel width content was scaled for; starting at 0 makes the first layout pass always
     * scale.
     */
    private int popupWidth;
    private float designDensity;
    /**
     * Original metrics of every view. Scaling always starts from these, so repeated passes never
     * compound.
     */
    private final List<BindIdentityDialog.ViewMetrics> designMetrics = new ArrayList<>();

    public BindIdentityDialog(Context context) {
        super(context);
        this.setHasLogout(true);
        this.mContext = context;
    }

    public float getPopupHeightRatio() {
        // Fixed ratio; updatePopupLayout here takes the height from the measured content instead.
        return 1.16f;
    }
    private void initUI() {
        ImageButton button_close = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (button_close != null) {
            button_close.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    MarkHelper.getInstance().mark("sdk_login_cancel", "sdk_idcode_cancel");
                    logout();
                    dismiss();
                }

                @Override
                public void onFastClick() {
                }
            });
        }

        this.nameText = findViewById(Util.getResourceId("jzyx_bind_id_et_name", "id"));
        this.idCodeText = findViewById(Util.getResourceId("jzyx_bind_id_et_number", "id"));
        Button btn_sure = findViewById(Util.getResourceId("jzyx_bind_identity_btn_sure", "id"));
        TextView tv_account = findViewById(Util.getResourceId("jzyx_bind_identity_account", "id"));
        TextView btn_other = findViewById(Util.getResourceId("jzyx_select_account_other", "id"));

        JZStoreToken jzStoreToken = new JZStoreToken(JZYXSDK.getInstance().context);

        // The login code is masked through fuzzyStr before it is shown, and only when it is
        // non-blank.
        if (Util.isNotBlank(jzStoreToken.getLoginCode())) {
            tv_account.setText(Util.fuzzyStr(jzStoreToken.getLoginCode()));
        }

        btn_sure.setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick() {
                // Spaces are stripped from both fields before validation; the name also goes
                // through replaceBlank.
                String idCode = idCodeText.getText().toString().replace(" ", "");
                String realName = nameText.getText().toString().replace(" ", "");
                realName = Util.replaceBlank(realName);
                Util.hideKeyBoard(getContext(), idCodeText);

                // Checks run in order and the first failure shows its toast and stops; for example
                // a one-character name gets the too-short message, and a 17-character ID gets the
                // length message.
                if (Util.isBlank(realName)) {
                    Util.showToast(Util.getText("jzyx_name_error_blank"));
                    return;
                } else if (realName.length() < 2 || realName.length() > 50) {
                    Util.showToast(Util.getText("jzyx_name_short_blank"));
                    return;
                }
                if (Util.isBlank(idCode)) {
                    Util.showToast(Util.getText("jzyx_identity_id_error_blank"));
                    return;
                }
                if (idCode.length() != 18) {
                    Util.showToast(Util.getText("jzyx_identity_id_len_error"));
                    return;
                }

                // service is assigned in onCreate after initUI, but clicks are only delivered once
                // onCreate has finished.
                BindIdentityDialog.this.service.idCodeBindAndLoginDialog(BindIdentityDialog.this, JZUser.getUserId(), realName, idCode);
            }

            @Override
            public void onFastClick() {
            }
        });

        btn_other.setOnClickListener(new CustomClickListener() {
            public void onSingleClick() {
                logout();
                MarkHelper.getInstance().mark("sdk_idcode_cancel_and_other");
                // Game id "6" dismisses and restarts through StartActivity; any other id clears
                // the phone-protocol flag and swaps this popup for a phone-input popup through the
                // navigator.
                if ("6".equals(JZYXSDK.getInstance().getGameId())) {
                    dismiss();
                    Intent intent = new Intent(mContext, StartActivity.class);
                    mContext.startActivity(intent);
                } else {
                    PhoneInputDialog dialog = new PhoneInputDialog(JZYXSDK.getInstance().context);
                    ConfigInfo.getInstance().setPhoneProtocol(false);
                    DialogNavigator.replace(BindIdentityDialog.this, dialog);
                }
            }

            public void onFastClick() {
            }
        });
    }

    private void logout() {
        // The cancel result is reported whenever hasLogout is set, but the account is deleted and
        // logged out only when a login code exists.
        if (this.isHasLogout()) {
            JZAccountStore accountStore = new JZAccountStore(JZYXSDK.getInstance().context);
            if (JZUser.getLoginCode() != null) {
                accountStore.delAccount(JZUser.getLoginCode());
                JZUser.logout();
            }
            JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
        }

    }

    public void onBackPressed() {
        // The base back handling runs first, then the cancel is marked and logout runs.
        super.onBackPressed();
        MarkHelper.getInstance().mark("sdk_login_cancel", "sdk_idcode_cancel");
        this.logout();
    }

    public boolean isHasLogout() {
        return this.hasLogout;
    }

    public void setHasLogout(boolean hasLogout) {
        this.hasLogout = hasLogout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View root = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_bind_identity", "layout"), null);
        // The content view is set before super.onCreate, and the root gets layout params from
        // setContentView, which ViewMetrics reads.
        this.setContentView(root);
        super.onCreate(savedInstanceState);
        this.initUI();
        // Metrics are collected after initUI and before any layout pass, so they hold the inflated
        // sizes.
        designDensity = getContext().getResources().getDisplayMetrics().density;
        collectDesignMetrics(root);
        this.service = new JZLoginService();
    }

    /**
     * Goes through the same prepareToShow gate, then marks the login view as shown and logs the
     * window event only when both user id and login code are non-blank.
     */
    public void show() {
        if (SdkUi.prepareToShow(this)) {
            super.show();
            JZYXSDK.getInstance().setShowLoginView(true);
            if (Util.isNotBlank(JZUser.getLoginCode()) && Util.isNotBlank(JZUser.getUserId())) {
                MarkHelper.getInstance().mark("sdk_idcode_window", JZUser.getUserId(), JZUser.getLoginCode());
            }

        }
    }

    /**
     * Pre-order walk that records the root and every descendant.
     */
    private void collectDesignMetrics(View view) {
        designMetrics.add(new ViewMetrics(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++)
                collectDesignMetrics(group.getChildAt(index));
        }
    }

    @Override
    public void updatePopupLayout() {
        Window window = getWindow();
        if (window == null) return;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = PopupDesign.dp(getContext(), window, DESIGN_WIDTH_DP);
        // Rescales only when the pixel width changes; for example 1008px at density 3 passes
        // 336dp.
        if (popupWidth != width) {
            popupWidth = width;
            layoutPopupContent(Math.round(width / metrics.density));
        }
        View content = findViewById(Util.getResourceId("jzyx_account_popup_root", "id"));
        // Measures at the exact width with unbounded height, so the window height follows the
        // content.
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        PopupWindowLayout.setSize(window, width, content.getMeasuredHeight());
    }

    @Override
    public void layoutPopupContent(int popupWidthDp) {
        // The factor comes from the popupWidth field, not the parameter; for example 756px at
        // density 3 gives 756 / 1008 = 0.75.
        float factor = popupWidth / (DESIGN_WIDTH_DP * designDensity);
        for (ViewMetrics metrics : designMetrics) metrics.scale(factor);
        ((GradientDrawable) findViewById(Util.getResourceId("jzyx_account_popup_root", "id")).
                getBackground().mutate()).setCornerRadius(24f * designDensity * factor);
        for (String id : new String[]{"jzyx_bind_identity_name_row", "jzyx_bind_identity_number_row"}) {
            View row = findViewById(Util.getResourceId(id, "id"));
            ((GradientDrawable) row.getBackground().mutate()).setCornerRadius(row.getLayoutParams().height / 2f);
        }
        View confirm = findViewById(Util.getResourceId("jzyx_bind_identity_btn_sure", "id"));
        // A new drawable on every pass takes the current button height for its radius.
        GradientDrawable drawable = AppUtil.getButtonDrawable();
        drawable.setCornerRadius(confirm.getLayoutParams().height / 2f);
        confirm.setBackground(drawable);
    }

    /**
     * 记录视图的原始宽高、外边距、内边距和文字大小，并可按比例缩放这些属性
     */
    public final static class ViewMetrics {
        public final View view;
        public final int width;
        public final int height;
        public final int marginStart;
        public final int marginTop;
        public final int marginEnd;
        public final int marginBottom;
        public final int paddingStart;
        public final int paddingTop;
        public final int paddingEnd;
        public final int paddingBottom;
        public final float textSize;
        public final float lineSpacingExtra;
        public final float lineSpacingMultiplier;

        public ViewMetrics(View view) {
            this.view = view;
            ViewGroup.LayoutParams params = view.getLayoutParams();

            // Negative layout constants such as MATCH_PARENT and WRAP_CONTENT are stored as they
            // are, and scale leaves them untouched.
            width = params.width;
            height = params.height;
            paddingStart = view.getPaddingStart();
            paddingTop = view.getPaddingTop();
            paddingEnd = view.getPaddingEnd();
            paddingBottom = view.getPaddingBottom();

            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                marginStart = margins.getMarginStart();
                marginTop = margins.topMargin;
                marginEnd = margins.getMarginEnd();
                marginBottom = margins.bottomMargin;
            } else {
                // Views whose params carry no margins record zero margins.
                marginStart = marginTop = marginEnd = marginBottom = 0;
            }

            TextView text = view instanceof TextView ? (TextView) view : null;
            // Views that are not TextViews record size 0 and multiplier 1, which scale never uses.
            textSize = text != null ? text.getTextSize() : 0f;
            lineSpacingExtra = text != null ? text.getLineSpacingExtra() : 0f;
            lineSpacingMultiplier = text != null ? text.getLineSpacingMultiplier() : 1f;
        }

        public void scale(float factor) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Always scales from the captured originals; for example width 300 at factor 0.75
            // becomes 225, while -1 stays -1.
            params.width = width > 0 ? Math.round(width * factor) : width;
            params.height = height > 0 ? Math.round(height * factor) : height;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMarginStart(Math.round(marginStart * factor));
                margins.topMargin = Math.round(marginTop * factor);
                margins.setMarginEnd(Math.round(marginEnd * factor));
                margins.bottomMargin = Math.round(marginBottom * factor);
            }
            view.setLayoutParams(params);
            view.setPaddingRelative(Math.round(paddingStart * factor), Math.round(paddingTop * factor),
                    Math.round(paddingEnd * factor), Math.round(paddingBottom * factor));
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Pixel units match getTextSize; the spacing multiplier is a ratio and is kept as
                // it is.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * factor);
                text.setLineSpacing(lineSpacingExtra * factor, lineSpacingMultiplier);
            }
        }
    }
}
