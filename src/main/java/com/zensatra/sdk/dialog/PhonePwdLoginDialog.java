/*
 * Shows a phone-plus-password login popup for a phone number set before it is shown. The login
 * button strips spaces from the password and passes it to JZLoginService. Back press, the back
 * button and the verification-code link all replace this dialog with a PhoneVerifyLoginDialog. The
 * close button reports a login cancel when no user is logged in, then finishes the owner activity.
 * Between onStart and onStop, a global layout listener re-runs updatePopupLayout, which sizes the
 * window and positions its rows from PopupSizer's dialog size.
 */
package com.zensatra.sdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatra.sdk.PopupSizer;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.Util;

public class PhonePwdLoginDialog extends BaseJZDialog implements View.OnClickListener {
    private final Context context;
    private String phoneNumber;
    private JZLoginService service;
    private EditText passwordEdit;
    private final ViewTreeObserver.OnGlobalLayoutListener popupLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updatePopupLayout();
        }
    };
    private int layoutWidth;

    public PhonePwdLoginDialog(Context context) {
        super(context);
        this.context = context;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Must be called before the first show(), because initUI reads the number into the tip text;
     * otherwise "null" is shown.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View rootView = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_phone_login_pwd", "layout"), null);
        setContentView(rootView);
        rootView.setClipToOutline(true);
        // setForceDarkAllowed exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) rootView.setForceDarkAllowed(false);
        service = new JZLoginService();
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    public void onBackPressed() {
        showVerifyLoginDialog();
    }

    private void initUI() {
        ImageButton backButton = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (backButton != null) backButton.setOnClickListener(new CustomClickListener() {

            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                showVerifyLoginDialog();
            }
        });
        ImageButton closeButton = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (closeButton != null) closeButton.setOnClickListener(new CustomClickListener() {

            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                // The cancel result and mark are sent only when no user is logged in yet. Closing
                // after a login skips them.
                if (!JZUser.hasLogin()) {
                    JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                    MarkHelper.getInstance().mark("sdk_login_cancel", "sdk_close_pwd_window");
                }
                dismiss();
                finishOwnerActivity();
            }
        });
        TextView checkPhoneText = findViewById(Util.getResourceId("jzyx_phone_will_check_phone", "id"));
        String phoneTipsText = Util.getText("jzyx_phone_pwd_verify_prefix");
        // The grey prefix is drawn at 0.7777778 (14/18) of the view's text size, while the phone
        // number keeps the full size and the default color.
        SpannableString phoneTips = new SpannableString(phoneTipsText + " " + phoneNumber);
        phoneTips.setSpan(new ForegroundColorSpan(Color.rgb(119, 119, 119)), 0, phoneTipsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneTips.setSpan(new RelativeSizeSpan(0.7777778f), 0, phoneTipsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkPhoneText.setText(phoneTips);
        passwordEdit = findViewById(Util.getResourceId("jzyx_phone_login_pwd_et_pwd", "id"));
        ImageView imgEye = findViewById(Util.getResourceId("jzyx_password_is_visible", "id"));
        if (imgEye != null) passwordShowOrHidden(imgEye, passwordEdit);
        Button confirmLoginBtn = findViewById(Util.getResourceId("jzyx_phone_login_btn_sure", "id"));
        if (confirmLoginBtn != null) {
            GradientDrawable drawable = AppUtil.getButtonDrawable();
            // A radius of half the 44dp button height gives fully rounded ends. updatePopupLayout
            // later sets the same radius from its own inputHeight.
            drawable.setCornerRadius(dp(44) / 2.0f);
            confirmLoginBtn.setBackground(drawable);
            confirmLoginBtn.setOnClickListener(new CustomClickListener() {

                @Override
                public void onFastClick() {
                }

                @Override
                public void onSingleClick() {
                    // Only plain spaces are removed, so a password of spaces alone counts as blank
                    // and shows a toast.
                    String password = passwordEdit.getText().toString().replace(" ", "");
                    if (Util.isBlank(password)) {
                        Util.showToast(Util.getText("jzyx_pwd_blank"));
                        return;
                    }
                    service.phonePwdLoginDialog(context, PhonePwdLoginDialog.this, phoneNumber, password);

                }
            });
        }
        TextView captchaLoginBtn = findViewById(Util.getResourceId("jzyx_phone_goto_captcha_login", "id"));
        if (captchaLoginBtn != null) {
            captchaLoginBtn.setOnClickListener(new CustomClickListener() {

                @Override
                public void onFastClick() {
                }

                @Override
                public void onSingleClick() {
                    MarkHelper.getInstance().mark("sdk_goto_vcode_login");
                    showVerifyLoginDialog();
                }
            });
        }
        TextView forgetPwdTextView = findViewById(Util.getResourceId("jzyx_common_login_forget_pwd", "id"));
        if (forgetPwdTextView != null) {
            forgetPwdTextView.setOnClickListener(new CustomClickListener() {

                @Override
                public void onFastClick() {
                }

                @Override
                public void onSingleClick() {
                    service.forgetCheckDialog(context, PhonePwdLoginDialog.this, phoneNumber);
                }
            });
        }
    }

    private int dp(float value) {
        // The conversion takes the window as well as the context, so values depend on the current
        // window.
        return PopupDesign.dp(getContext(), getWindow(), value);
    }

    private void finishOwnerActivity() {
        // The owner activity is finished only when one is set and it is not already finishing.
        if (getOwnerActivity() != null && !getOwnerActivity().isFinishing()) getOwnerActivity().finish();
    }

    private void showVerifyLoginDialog() {
        PhoneVerifyLoginDialog verifyLoginDialog = new PhoneVerifyLoginDialog(context);
        verifyLoginDialog.setPhoneNumber(phoneNumber);
        // The flag, close activity and owner are passed on only when this dialog has an owner
        // activity.
        if (getOwnerActivity() != null) {
            verifyLoginDialog.setFlag("select_phone_login");
            verifyLoginDialog.setCloseActivity(getOwnerActivity());
            verifyLoginDialog.setOwnerActivity(getOwnerActivity());
        }
        DialogNavigator.replace(this, verifyLoginDialog);
    }

    private void setContentFrame(View view, int width, int height, int marginTop) {
        // The view's previous layout params and rules are replaced completely. Each view is
        // centered horizontally and offset from the top of its parent, which is expected to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = marginTop;
        view.setLayoutParams(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // A transparent background with zero decor padding lets the content fill exactly the
            // size set by PopupWindowLayout. The dim behind is set to 0.65.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.65f;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Re-runs the layout on each global layout pass, for example after a rotation or a
            // soft-input resize. onStop removes this listener.
            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(popupLayoutListener);
        }
    }

    @Override
    public void onStop() {
        Window window = getWindow();
        if (window != null) window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(popupLayoutListener);
        super.onStop();
    }

    @Override
    public void show() {
        if (!SdkUi.prepareToShow(this)) return;
        super.show();
        updatePopupLayout();
        MarkHelper.getInstance().mark("sdk_pwd_login_window");
    }

    @Override
    public void updatePopupLayout() {
        Window window = getWindow();
        if (window == null) return;
        applyPopupDesign(getWindow().getDecorView().findViewById(android.R.id.content));
        // size[0] and size[1] are in dp units, converted through dp(). For size {400,300}: width
        // dp(400), contentHeight dp(340), height min(dp(340), dp(300)) = dp(300), title
        // min(dp(80), max(dp(48), dp(300)/3)) ≈ dp(80).
        int[] size = PopupSizer.computeDialogSize(context, getWindow());
        int width = dp(size[0]);
        int contentHeight = dp(size[0] * 0.85f);
        int height = Math.min(contentHeight, dp(size[1]));
        PopupWindowLayout.setSize(window, width, height);
        int titleHeight = Math.min(dp(size[0] * 0.2f), Math.max(dp(48), height / 3));
        View titleView = findViewById(Util.getResourceId("login_layout_title", "id"));
        ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
        // The title params are written only on a change, so that a layout pass triggered by this
        // write does not write again.
        if (titleParams.height != titleHeight) {
            titleParams.height = titleHeight;
            titleView.setLayoutParams(titleParams);
            // The body minimum height below follows the title height too.
            findViewById(Util.getResourceId("jzyx_pwd_login_body", "id")).setMinimumHeight(contentHeight - titleHeight);
        }
        // Later steps set layout params and trigger another layout pass. Stopping when the width
        // is unchanged keeps the listener from repeating the work on every pass.
        if (layoutWidth == width) return;
        layoutWidth = width;
        TextView checkPhoneText = findViewById(Util.getResourceId("jzyx_phone_will_check_phone", "id"));
        // The unit is pixels, so the value from PopupDesign.sp is used as it is.
        checkPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupDesign.sp(getContext(), getWindow(), 18));
        float textWidth = Layout.getDesiredWidth(checkPhoneText.getText(), checkPhoneText.getPaint());
        // Leaves 112dp of the width free and keeps the value at least 1, so the division below
        // cannot divide by zero.
        float available = Math.max(1, width - dp(112));
        // Shrinks the font in proportion. Text measuring 600px with 400px available gets 18 × 400
        // / 600 = 12 as the size passed to PopupDesign.sp.
        if (textWidth > available) checkPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupDesign.sp(getContext(), getWindow(), 18 * available / textWidth));
        findViewById(Util.getResourceId("jzyx_pwd_login_body", "id")).setMinimumHeight(contentHeight - titleHeight);
        // Rows take 87.5% of the width. Their top offsets are 1%, 15%, 30.8% and 48% of size[0],
        // each measured from the parent's top, since no rule stacks them.
        int contentWidth = dp(size[0] * 0.875f);
        int inputHeight = dp(44);
        setContentFrame(findViewById(Util.getResourceId("jzyx_pwd_input_row", "id")), contentWidth, inputHeight, dp(size[0] * 0.01f));
        setContentFrame(findViewById(Util.getResourceId("jzyx_common_login_forget_pwd", "id")), contentWidth, dp(44), dp(size[0] * 0.15f));
        Button loginBtn = findViewById(Util.getResourceId("jzyx_phone_login_btn_sure", "id"));
        setContentFrame(loginBtn, contentWidth, inputHeight, dp(size[0] * 0.308f));
        ((GradientDrawable) loginBtn.getBackground()).setCornerRadius(inputHeight / 2.0f);
        setContentFrame(findViewById(Util.getResourceId("jzyx_phone_goto_captcha_login", "id")), contentWidth, dp(44), dp(size[0] * 0.48f));
    }
}
