/*
 * Takes a phone number as grouped digits and, once it is valid and the privacy box is ticked,
 * hands it to JZLoginService for the account check. onCreate inflates the layout and then initUI
 * wires the close button, an optional banner skin, the formatting watcher, the privacy checkbox
 * and the next button. Those handlers all use the phoneInput and checkBox fields that initUI
 * fills. The phoneNumber field is read only by that prefill, so setPhoneNumber has an effect only
 * before the popup is created. privacyConfirmationDialog is the one piece of state that the next
 * button, the confirmation callback and dismiss all share.
 */
package com.zensatra.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zensatra.sdk.AccountPopupDialog;
import com.zensatra.sdk.core.ConfigInfo;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.Util;

import java.io.File;

/**
 * Phone-number popup of the "onepass" flow, the dialog twin of PhoneInputActivity. "下一步" checks
 * the number and the privacy box, then phoneAccountCheckDialog replaces this popup with
 * PhoneVerifyLoginDialog.
 */
public class PhoneInputDialog extends AccountPopupDialog {

    /**
     * Kept for resource, toast and keyboard helpers, and passed on to the service and the
     * confirmation popup.
     */
    private final Context context;
    /**
     * Starts as "" so the prefill in initUI never hands null to keepPhoneDigits.
     */
    private String phoneNumber = "";
    /**
     * Created in onCreate, so it is null until the popup has been created.
     */
    private JZLoginService service;
    private EditText phoneInput;
    private CheckBox checkBox;
    /**
     * True only while afterTextChanged writes its own formatted text back, so the nested
     * afterTextChanged call that setText triggers returns at once instead of recursing.
     */
    private boolean isFormattingInput;
    /**
     * The confirmation that is open now, if any; it is cleared by that popup's own dismiss or by
     * this popup's dismiss.
     */
    private PrivacyConfirmationDialog privacyConfirmationDialog;

    public PhoneInputDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Prefills the input, e.g. when the verify-code popup goes back here. Null is stored as "".
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content is set before super.onCreate, and initUI runs after it, so every
        // findViewById in initUI searches the inflated layout.
        View contentView = getLayoutInflater().inflate(Util.getResourceId("jzyx_ui_dialog_phone_input", "layout"), null);
        setContentView(contentView);
        super.onCreate(savedInstanceState);
        service = new JZLoginService();
        initUI();
    }

    private void initUI() {
        // The close button may be missing from the layout; the popup can then still be closed with
        // back.
        ImageButton closeBtn = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {
                }

                @Override
                public void onSingleClick() {
                    closeWindow();
                }
            });
        }

        ImageView skinView = findViewById(Util.getResourceId("jzyx_one_login_skin", "id"));
        // The skin is applied only when a banner path is set; otherwise the layout's own image
        // stays.
        String bgPath = AppUtil.getBannerBgPath(context);
        if (skinView != null && Util.isNotBlank(bgPath)) {
            skinView.setImageURI(Uri.fromFile(new File(bgPath)));
            skinView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        phoneInput = findViewById(Util.getResourceId("jzyx_phone_input", "id"));
        // Set before the watcher is attached, so the prefill is grouped here and not re-entered.
        phoneInput.setText(formatPhoneNumber(keepPhoneDigits(phoneNumber)));
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormattingInput) return;
                // Digits only, at most 11, grouped 3-4-4: "13912345678" shows "139 1234 5678".
                String digits = keepPhoneDigits(s.toString());
                // A pasted "139-1234-56789" gives 12 digits, which are cut to the first 11,
                // "13912345678", and shown as "139 1234 5678".
                if (digits.length() > 11) digits = digits.substring(0, 11);
                String formatted = formatPhoneNumber(digits);
                // setText is skipped when the text is already grouped; when it is not, the guard
                // flag makes the re-entrant call from setText return.
                if (!formatted.equals(s.toString())) {
                    isFormattingInput = true;
                    phoneInput.setText(formatted);
                    isFormattingInput = false;
                }
                // The caret always moves to the end, even after an edit in the middle of the
                // number.
                phoneInput.setSelection(formatted.length());
                // Every user edit that leaves exactly 11 digits hides the keyboard and marks
                // again, so the mark can repeat while the user edits.
                if (digits.length() == 11) {
                    Util.hideKeyBoard(context, phoneInput);
                    MarkHelper.getInstance().mark("sdk_phone_input_success", null, digits);
                }
            }
        });

        initPrivacyAgreement();

        Button nextBtn = findViewById(Util.getResourceId("jzyx_phone_next_setup", "id"));
        nextBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick() {
            }

            @Override
            public void onSingleClick() {
                // After the watcher runs the field holds only digits and spaces, so "139 1234
                // 5678" becomes "13912345678".
                final String phone = phoneInput.getText().toString().replace(" ", "");
                Util.hideKeyBoard(context, phoneInput);
                // Blank is checked before validity and both come before the privacy box, so an
                // invalid number never opens the confirmation.
                if (Util.isBlank(phone)) {
                    Util.showToast(Util.getText("jzyx_phone_error_blank"));
                    return;
                }
                if (!Util.isValidPhone(phone)) {
                    Util.showToast(Util.getText("jzyx_phone_error_invalid"));
                    return;
                }
                if (!checkBox.isChecked()) {
                    showPrivacyConfirmation(phone);
                    return;
                }
                continuePhoneCheck(phone);
            }
        });
    }

    /**
     * Same checkbox as SelectDialog. The stored phone-protocol choice is restored before the
     * listener is attached.
     */
    private void initPrivacyAgreement() {
        checkBox = findViewById(Util.getResourceId("jzyx_register_check", "id"));
        SelectDialog.setPrivacyLinks(context, checkBox);
        // Restoring the choice before the listener is attached means it neither records
        // sdk_protocol_check nor writes the setting back.
        checkBox.setChecked(ConfigInfo.getInstance().isPhoneProtocol());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) MarkHelper.getInstance().mark("sdk_protocol_check");
                // Every change, ticked or unticked, is stored for the next popup, while only
                // ticking is marked.
                ConfigInfo.getInstance().setPhoneProtocol(isChecked);
            }
        });
    }

    /**
     * Only one confirmation at a time. Agreeing ticks the box and goes on with the same number,
     * unless the input changed meanwhile or this popup is gone.
     */
    private void showPrivacyConfirmation(final String phone) {
        // A second tap on the next button while a confirmation is open does nothing.
        if (privacyConfirmationDialog != null && privacyConfirmationDialog.isShowing()) return;
        final PrivacyConfirmationDialog dialog = new PrivacyConfirmationDialog(context, checkBox.getText(), new Runnable() {
            @Override
            public void run() {
                // The number is compared without spaces, as onSingleClick does, so only a change
                // in the digits stops the check.
                if (!isShowing() || !phone.equals(phoneInput.getText().toString().replace(" ", ""))) return;
                // Ticking runs the checkbox listener, which stores the choice and marks it before
                // the check goes on.
                checkBox.setChecked(true);
                continuePhoneCheck(phone);
            }
        });
        // Stored before show, so a tap that arrives while the popup is opening already sees it.
        privacyConfirmationDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Compared with this very popup, so a late dismiss of an older confirmation cannot
                // clear a newer one.
                if (privacyConfirmationDialog == dialog) privacyConfirmationDialog = null;
            }
        });
        dialog.show();
    }

    private void continuePhoneCheck(String phone) {
        MarkHelper.getInstance().mark("sdk_phone_success_button", null, phone);
        // This popup is passed so the service can act on it once the check answers.
        service.phoneAccountCheckDialog(context, PhoneInputDialog.this, phone);
    }

    /**
     * Closing before login reports a login cancel, as PhoneInputActivity does.
     */
    private void closeWindow() {
        if (!JZUser.hasLogin()) {
            JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
            MarkHelper.getInstance().mark("sdk_login_cancel", "sdk_close_phone_window");
        }
        // Goes through the dismiss override below, which also closes an open confirmation.
        dismiss();
    }

    /**
     * Keeps only ASCII digits, so "+86 139" gives "86139".
     */
    private String keepPhoneDigits(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') builder.append(c);
        }
        return builder.toString();
    }

    /**
     * A space goes before index 3 and before index 7: "1391234" gives "139 1234", and "13" stays
     * "13".
     */
    private String formatPhoneNumber(String phone) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            if (i == 3 || i == 7) builder.append(' ');
            builder.append(phone.charAt(i));
        }
        return builder.toString();
    }

    @Override
    public void layoutPopupContent(int width) {
        // The input, the checkbox and the next button get rising ratios in that order.
        setPopupControlFrame("jzyx_phone_input", width, 0.075f);
        setPopupControlFrame("jzyx_register_check", width, 0.215f);
        setPopupButtonFrame("jzyx_phone_next_setup", width, 0.360f);
    }

    @Override
    public float getPopupHeaderHeightRatio() {
        return 0.400f;
    }

    @Override
    public float getPopupHeightRatio() {
        return 1.000f;
    }

    @Override
    public void onBackPressed() {
        closeWindow();
    }

    @Override
    public void dismiss() {
        // Dismissing the confirmation marks it answered, so its agree callback can no longer carry
        // on the check for a popup that is gone.
        if (privacyConfirmationDialog != null) {
            privacyConfirmationDialog.dismiss();
            privacyConfirmationDialog = null;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // When prepareToShow returns false nothing below runs, so the login-view flag and the mark
        // are set only for a popup that is really shown.
        if (!SdkUi.prepareToShow(this)) return;
        super.show();
        JZYXSDK.getInstance().setShowLoginView(true);
        MarkHelper.getInstance().mark("sdk_phone_login");
    }
}
