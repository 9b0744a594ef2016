/*
 * Shows a login popup where the user picks a saved account from a dropdown or types a phone
 * number, accepts the terms and continues to login. onCreate inflates the layout, creates the
 * account store and wires the dropdown, input, checkbox and buttons in initUI. The submit button
 * goes through handleConfirmLogin and, once the terms are accepted, continueAccountLogin, which
 * verifies a stored token for a saved account or checks an unsaved phone number with the server.
 * The input, the dropdown button icon and the terms checkbox share state: the checkbox is checked
 * exactly when the input matches a saved account, and two flags keep programmatic text changes
 * away from the input's TextWatcher.
 */
package com.zensatra.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.zensatra.sdk.AccountPopupDialog;
import com.zensatra.sdk.activity.PhoneLoginActivity;
import com.zensatra.sdk.activity.PhoneRegActivity;
import com.zensatra.sdk.activity.StartActivity;
import com.zensatra.sdk.common.JZAccountStore;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.HrefToWebView;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.lib.RoundImageView;
import com.zensatra.sdk.model.OpenApiPhoneCheckBean;
import com.zensatra.sdk.service.JZLoginManager;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.spinner.AccountDropdownView;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Popup sizing comes from the two height ratios and layoutPopupContent; everything else is reached
 * from the views looked up in initUI.
 */
public class SelectDialog extends AccountPopupDialog {

    /**
     * Saved login code of the last tokenLogin call; the failure callback reads it to delete that
     * account from the store.
     */
    private String selectLoginCode;
    private final Context context;

    private JZAccountStore jzAccountStore;
    private AccountDropdownView accountDropdown;
    private CheckBox privacyCheckBox;
    private ImageButton dropdownButton;

    private EditText accountInput;
    /**
     * Non-blank accounts from the store; refreshAccountList replaces the list object, so the
     * dropdown must be given the new list each time.
     */
    private ArrayList<String> accountList = new ArrayList<>();
    /**
     * Empty when the input holds text the user typed; set only by applyHistoryAccount and cleared
     * by any user edit.
     */
    private String selectedHistoryAccount = "";
    /**
     * While true, afterTextChanged ignores the change, so a chosen history account is neither
     * reformatted nor treated as typed.
     */
    private boolean isSettingHistoryAccount;
    /**
     * While true, afterTextChanged ignores the text it writes itself, which stops it from
     * re-entering.
     */
    private boolean isFormattingAccountInput;
    /**
     * Phone number placed in the input when the dialog is built; setPhoneNumber keeps it non-null.
     */
    private String phoneNumber = "";
    /**
     * At most one terms confirmation is open; the field is cleared when that dialog is dismissed.
     */
    private PrivacyConfirmationDialog privacyConfirmationDialog;

    public SelectDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Puts a chosen saved account into the input in display form, hides the keyboard and drops
     * focus, then refreshes the button icon and checks the terms box because the text now matches
     * a saved account.
     */
    private void applyHistoryAccount(String account) {
        selectedHistoryAccount = account;
        if (accountInput != null) {
            Util.hideKeyBoard(context, accountInput);
            String formatted = formatHistoryAccount(account);
            // setText runs the TextWatcher synchronously, so the flag must be set before the call
            // and reset after it.
            isSettingHistoryAccount = true;
            accountInput.setText(formatted);
            accountInput.setSelection(formatted.length());
            isSettingHistoryAccount = false;
            accountInput.clearFocus();
        }
        updateDropdownButtonVisibility();
        syncPrivacyForAccount();
    }

    /**
     * The setText call below runs the TextWatcher, which re-syncs the checkbox for the now empty
     * input.
     */
    private void clearAccountInput() {
        selectedHistoryAccount = "";
        if (accountDropdown != null && accountDropdown.isDropdownShowing()) {
            accountDropdown.collapse();
        }
        if (accountInput != null) {
            accountInput.setText("");
            accountInput.requestFocus();
        }
        updateDropdownButtonVisibility();
    }

    /**
     * Asks before deleting a saved account. The positive button only closes the dialog; the
     * negative button performs the delete. After a delete, a removed selection is replaced by the
     * first remaining account or cleared. The popup closes when no accounts remain, the session is
     * logged out if the deleted account was the logged-in one, and otherwise a cancelled login is
     * reported when the list is empty and nobody is logged in.
     */
    private AlertDialog confirmDeleteAccount(final String account) {
        // Computed before the store changes, so the later checks still know whether the deleted
        // account was the active login.
        boolean fromLogin = JZUser.hasLogin() && account.equals(JZUser.getLoginCode());
        AlertDialog alertDialog = new AlertDialog.Builder(getContext(), Util.getStyle("jzyx_alert_dialog"))
                .setTitle(Util.getText(fromLogin ? "jzyx_spinner_del_dialog_login_title" : "jzyx_spinner_del_dialog_title"))
                .setPositiveButton(Util.getText("jzyx_spinner_del_dialog_cancel"), null)
                .setNegativeButton(Util.getText("jzyx_spinner_del_dialog_check"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jzAccountStore.delAccount(account);
                        // The list must be rebuilt first so the emptiness checks below see the
                        // list after the delete.
                        refreshDropdownItems();
                        if (account.equals(selectedHistoryAccount)) {
                            if (accountList.isEmpty()) {
                                clearAccountInput();
                            } else {
                                applyHistoryAccount(accountList.get(0));
                            }
                        }
                        if (accountList.isEmpty()) {
                            dismiss();
                        } else {
                            syncPrivacyForAccount();
                        }
                        if (fromLogin) {
                            JZYXSDK.getInstance().logout();
                        } else if (accountList.isEmpty() && !JZUser.hasLogin()
                                && JZYXSDK.getInstance().getLoginResultListener() != null) {
                            JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                        }
                    }
                })
                .create();
        alertDialog.show();
        SdkUi.trackDialog(alertDialog);
        View content = alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
        PopupDesign.Content design = new PopupDesign.Content(content);
        // The runnable re-applies styling and size whenever the window layout is observed; the
        // width is fixed in design dp and the height follows the content.
        PopupWindowLayout.observe(alertDialog.getWindow(), new Runnable() {
            @Override
            public void run() {
                design.apply(alertDialog.getWindow());
                alertDialog.getWindow().setBackgroundDrawable(PopupDesign.drawable(getContext().getDrawable(Util.getResourceId("jzyx_alert_dialog_bg", "drawable")),
                        PopupDesign.resources(getContext(), PopupDesign.unit(getContext(), alertDialog.getWindow()))));
                int width = PopupDesign.dp(getContext(), alertDialog.getWindow(), 268.80002f);
                content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int maxHeight = PopupWindowLayout.availableBounds(getContext(), alertDialog.getWindow()).height()
                        - PopupDesign.dp(getContext(), alertDialog.getWindow(), 24f);
                // Height is the measured content, capped at the available height minus 24 dp and
                // at least 1 px; for example, content 900 px with a cap of 700 px gives 700, and
                // content 0 gives 1.
                int height = Math.max(1, Math.min(content.getMeasuredHeight(), maxHeight));
                PopupWindowLayout.setSize(alertDialog.getWindow(), width, height);
            }
        });
        return alertDialog;
    }

    /**
     * Returns the account as stored, or null for blank input or no match. The input has already
     * been through Util.replaceBlank in getSelectedAccount, so each stored value is compared both
     * as stored and after the same transform.
     */
    private String findSavedAccount(String account) {
        if (Util.isBlank(account)) {
            return null;
        }
        ArrayList<String> accounts = jzAccountStore.getAccountArray();
        for (int i = 0; i < accounts.size(); i++) {
            String savedAccount = accounts.get(i);
            if (!Util.isBlank(savedAccount)
                    && (account.equals(savedAccount) || account.equals(Util.replaceBlank(savedAccount)))) {
                return savedAccount;
            }
        }
        return null;
    }

    /**
     * Shrinks the terms text so it fits on one line. Available width is the checkbox width minus
     * its compound paddings and one design dp; before layout this is 0 or less and nothing
     * happens. If the design size of 13 sp is too wide, twelve bisection steps between 0 and that
     * size find the largest size that fits, to within 1/4096 of the start size.
     */
    private void fitPrivacyTextToWidth() {
        int maxWidth = privacyCheckBox.getWidth() - privacyCheckBox.getCompoundPaddingLeft()
                - privacyCheckBox.getCompoundPaddingRight() - PopupDesign.dp(getContext(), getWindow(), 1f);
        if (maxWidth <= 0) {
            return;
        }
        float textSize = PopupDesign.sp(getContext(), getWindow(), 13f);
        TextPaint paint = new TextPaint(privacyCheckBox.getPaint());
        paint.setTextSize(textSize);
        if (Layout.getDesiredWidth(privacyCheckBox.getText(), paint) > maxWidth) {
            float minSize = 0f;
            float maxSize = textSize;
            for (int i = 0; i < 12; i++) {
                float middleSize = (minSize + maxSize) / 2f;
                paint.setTextSize(middleSize);
                if (Layout.getDesiredWidth(privacyCheckBox.getText(), paint) <= maxWidth) {
                    minSize = middleSize;
                } else {
                    maxSize = middleSize;
                }
            }
            // For example, a 26 px start size with the text measuring 300 px against 250 px
            // converges near 21.67 px, which the floor below turns into 21.6 px.
            textSize = minSize;
        }
        // Rounds down to a tenth of a pixel and never goes below 1 px.
        textSize = Math.max(1f, (float) Math.floor(textSize * 10f) / 10f);
        // Only changes the size when it differs, since this runs from a layout listener and an
        // unneeded setTextSize would request another layout.
        if (Math.abs(privacyCheckBox.getTextSize() - textSize) > 0.001f) {
            privacyCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * A stored "13812345678" is shown as "138 1234 5678"; any account that is not a valid phone
     * number is returned unchanged, spacing included.
     */
    private String formatHistoryAccount(String account) {
        String phone = Util.replaceBlank(account);
        return isValidPhoneNumber(phone) ? formatPhoneNumber(phone) : account;
    }

    /**
     * Adds a space before the characters at index 3 and 7: "1381234" becomes "138 1234" and "13"
     * stays "13". It accepts any length; the TextWatcher caps the input at 11 digits first.
     */
    private String formatPhoneNumber(String phone) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, length = phone.length(); i < length; i++) {
            if (i == 3 || i == 7) {
                builder.append(' ');
            }
            builder.append(phone.charAt(i));
        }
        return builder.toString();
    }

    /**
     * Input text after Util.replaceBlank, or an empty string when there is no input view or text.
     */
    private String getSelectedAccount() {
        if (accountInput == null || accountInput.getText() == null) {
            return "";
        }
        return Util.replaceBlank(accountInput.getText().toString());
    }

    /**
     * Checks run in order: blank input shows an error, an unsaved value that fails
     * Util.isValidPhone shows another error, and an unchecked terms box opens the confirmation,
     * which continues the login if accepted. Saved accounts skip the phone-format check.
     */
    private void handleConfirmLogin() {
        if (accountInput != null) {
            Util.hideKeyBoard(context, accountInput);
        }
        String account = getSelectedAccount();
        if (Util.isBlank(account)) {
            Util.showToast(Util.getText("jzyx_phone_error_blank"));
            return;
        }
        if (Util.isBlank(findSavedAccount(account)) && !Util.isValidPhone(account)) {
            Util.showToast(Util.getText("jzyx_phone_error_invalid"));
            return;
        }
        if (!privacyCheckBox.isChecked()) {
            showPrivacyConfirmation(account);
            return;
        }
        continueAccountLogin(account);
    }

    /**
     * Needs the account store and the checkbox to exist already, because the list is read here and
     * syncPrivacyForAccount reads the checkbox.
     */
    private void initAccountSelectControl() {
        refreshAccountList();
        accountDropdown.setItems(accountList);
        accountDropdown.setListener(new AccountDropdownView.Listener() {
            @Override
            public void onAccountSelected(String account) {
                applyHistoryAccount(account);
            }

            @Override
            public void onDeleteRequested(String account) {
                confirmDeleteAccount(account);
            }

            @Override
            public void onExpandedChanged(boolean expanded) {
                updateDropdownArrow(expanded);
            }
        });
        if (dropdownButton != null) {
            // The button has three roles: collapse an open list, clear non-empty input, or reload
            // the accounts and expand the list when there are any.
            dropdownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountDropdown.isDropdownShowing()) {
                        accountDropdown.collapse();
                        return;
                    }
                    if (accountInput != null && accountInput.getText().length() > 0) {
                        clearAccountInput();
                        return;
                    }
                    if (accountInput != null) {
                        Util.hideKeyBoard(context, accountInput);
                        accountInput.clearFocus();
                    }
                    if (accountDropdown == null) {
                        return;
                    }
                    refreshDropdownItems();
                    if (!accountList.isEmpty()) {
                        accountDropdown.expand();
                    } else {
                        updateDropdownArrow(false);
                    }
                }
            });
        }
        if (accountInput != null) {
            // Set before the TextWatcher is added, so the initial value is shown in display form
            // without being cut to 11 digits.
            accountInput.setText(formatHistoryAccount(phoneNumber));
            accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && accountDropdown != null && accountDropdown.isDropdownShowing()) {
                        accountDropdown.collapse();
                    }
                }
            });
            accountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Skips text written by applyHistoryAccount or by the reformat below.
                    if (isSettingHistoryAccount || isFormattingAccountInput) {
                        return;
                    }
                    selectedHistoryAccount = "";
                    // Keeps only digits, caps them at 11 and regroups them: typing "13812345678x9"
                    // gives digits "138123456789", cut to "13812345678", shown as "138 1234 5678".
                    String digits = keepPhoneDigits(s.toString());
                    if (digits.length() > 11) {
                        digits = digits.substring(0, 11);
                    }
                    String formatted = formatPhoneNumber(digits);
                    // Writes only when the text differs, so the cursor is moved to the end without
                    // a needless setText.
                    if (!formatted.equals(s.toString())) {
                        isFormattingAccountInput = true;
                        accountInput.setText(formatted);
                        accountInput.setSelection(formatted.length());
                        isFormattingAccountInput = false;
                    } else {
                        accountInput.setSelection(formatted.length());
                    }
                    updateDropdownButtonVisibility();
                    syncPrivacyForAccount();
                    // The keyboard hides once a complete valid number has been entered.
                    if (isValidPhoneNumber(digits)) {
                        Util.hideKeyBoard(context, accountInput);
                    }
                }
            });
        }
        updateDropdownButtonVisibility();
        syncPrivacyForAccount();
    }

    /**
     * The checkbox is kept on one line with no ellipsis so fitPrivacyTextToWidth shrinks the text
     * instead. The fit runs on every layout change and once after the first layout, when the width
     * is known. The box starts unchecked; syncPrivacyForAccount may check it later.
     */
    private void initPrivacyAgreement() {
        privacyCheckBox = findViewById(Util.getResourceId("jzyx_register_check", "id"));
        setPrivacyLinks(context, privacyCheckBox);
        privacyCheckBox.setSingleLine(true);
        privacyCheckBox.setHorizontallyScrolling(false);
        privacyCheckBox.setEllipsize(null);
        privacyCheckBox.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                fitPrivacyTextToWidth();
            }
        });
        privacyCheckBox.post(new Runnable() {
            @Override
            public void run() {
                fitPrivacyTextToWidth();
            }
        });
        privacyCheckBox.setChecked(false);
    }

    /**
     * The terms checkbox of the phone popups: two links opened in KfWebActivity, and a check icon
     * tinted with the button color.
     */
    static void setPrivacyLinks(Context context, CheckBox privacyCheckBox) {
        // Markup with two anchor elements whose targets come from AppUtil; HrefToWebView below
        // makes them open in the app.
        privacyCheckBox.setText("我已阅读并同意<a href='" + AppUtil.getProtocolUrl(context) + "'>《用户协议》</a>和<a href='" + AppUtil.getPrivacyUrl(context) + "'>《隐私政策》</a>");
        // A StateListDrawable picks the first matching state, so the checked entry must come
        // before the empty state set, which matches every state.
        StateListDrawable drawable = new StateListDrawable();
        // mutate() gives each drawable its own state, so the tint does not reach other users of
        // the same resource.
        Drawable checkedDrawable = Util.getDrawable(context, Util.getResourceId("jzyx_one_login_checked", "drawable")).mutate();
        Drawable uncheckedDrawable = Util.getDrawable(context, Util.getResourceId("jzyx_one_login_unchecked", "drawable")).mutate();
        checkedDrawable.setTint(JZYXSDK.getInstance().getButtonBgColor());
        uncheckedDrawable.setTint(JZYXSDK.getInstance().getButtonBgColor());
        drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        drawable.addState(new int[]{}, uncheckedDrawable);
        privacyCheckBox.setButtonDrawable(drawable);
        HrefToWebView hrefToWebView = new HrefToWebView();
        hrefToWebView.gotoWebProtocolView(context, privacyCheckBox, true);
    }

    /**
     * Order matters: the dropdown's input and button are fetched first, and the checkbox is set up
     * before the account control, which syncs it.
     */
    private void initUI() {
        accountDropdown = findViewById(Util.getResourceId("jzyx_select_account_input_container", "id"));
        accountInput = accountDropdown.getAccountInput();
        dropdownButton = accountDropdown.getDropdownButton();
        RoundImageView logoView = findViewById(Util.getResourceId("jzyx_one_login_skin", "id"));
        logoView.setCornerRadiusDp(24);
        String logoPath = AppUtil.getBannerBgPath(context);
        // With no banner path the layout's own image stays.
        if (Util.isNotBlank(logoPath)) {
            logoView.setImageURI(Uri.fromFile(new File(logoPath)));
        }
        //隐私协议勾选
        initPrivacyAgreement();

        //手机号选择控制
        initAccountSelectControl();

        ImageButton closeWindow = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (null != closeWindow) {
            closeWindow.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    // Closing before any login reports a cancelled login to the listener, if any.
                    if (!JZUser.hasLogin() && JZYXSDK.getInstance().getLoginResultListener() != null) {
                        JZYXSDK.getInstance().getLoginResultListener().onResult(
                                Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                    }
                    dismiss();
                }

                @Override
                public void onFastClick() {

                }
            });
        }

        Button otherSubmit = findViewById(Util.getResourceId("jzyx_select_other_submit", "id"));
        if (null != otherSubmit) {
            otherSubmit.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    // In the "onepass" start type the popup closes and the login manager opens
                    // login; otherwise StartActivity is launched with "SelectActivity" both as an
                    // extra and in the SDK singleton.
                    if ("onepass".equals(JZYXSDK.getInstance().getStartType())) {
                        dismiss();
                        JZLoginManager.getInstance().openLogin(SdkUi.findActivity(context));
                    } else {
                        // 其他方式登录
                        Intent intent = new Intent(context, StartActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("fromFlag", "SelectActivity");
                        JZYXSDK.getInstance().setWhoGoStartVc("SelectActivity");
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        dismiss();
                    }
                }

                @Override
                public void onFastClick() {

                }
            });
        }

        Button submit = findViewById(Util.getResourceId("jzyx_select_login_submit", "id"));
        if (null != submit) {
            submit.setOnClickListener(new CustomClickListener() {
                @Override
                public void onSingleClick() {
                    handleConfirmLogin();
                }

                @Override
                public void onFastClick() {

                }
            });
        }
    }

    /**
     * Compares the view's on-screen bounds with the event's raw screen coordinates; a null or
     * non-visible view never counts as touched.
     */
    private boolean isTouchInsideView(View view, MotionEvent event) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Requires exactly 11 ASCII digits, a leading '1' and a second digit other than '0':
     * "13812345678" passes, "10812345678" and "1381234567" fail.
     */
    private boolean isValidPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) {
            return false;
        }
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return phone.charAt(0) == '1' && phone.charAt(1) != '0';
    }

    /**
     * Only ASCII '0' to '9' are kept; spaces and any other characters are dropped.
     */
    private String keepPhoneDigits(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Asks the server about an unsaved phone number while a loading indicator shows. On success
     * the result JSON is parsed to store the password flag; in the "onepass" start type this popup
     * is replaced by a verification dialog for the number, otherwise the login or registration
     * activity opens depending on whether the number is an existing account. A failure shows the
     * returned text as a toast.
     */
    private void phoneAccountCheck(String phone) {
        JZLoginService loginService = new JZLoginService();
        Util.showLoading(context);
        new JZService().phoneAccountCheck(new RequestListener() {
            @Override
            public void onResult(RequestResult requestResult, String result) {
                // Responses that are no longer current, or that arrive after this popup closed,
                // are ignored.
                if (loginService.isRequestCurrent() && isShowing()) {
                    Util.hideLoading();
                    if (isShowing()) {
                        if (requestResult == RequestResult.JZYX_ACTION_RET_PHONE_ACCOUNT_CHECK_SUCCESS) {
                            OpenApiPhoneCheckBean openApiPhoneCheck = new Gson().fromJson(result, OpenApiPhoneCheckBean.class);
                            JZYXSDK.getInstance().setHasPwd(openApiPhoneCheck.getResult().getHas_pwd());
                            if ("onepass".equals(JZYXSDK.getInstance().getStartType())) {
                                PhoneVerifyLoginDialog dialog = new PhoneVerifyLoginDialog(context);
                                dialog.setPhoneNumber(phone);
                                dialog.setFlag("from_select_dialog");
                                DialogNavigator.replace(SelectDialog.this, dialog);
                            } else {
                                // An is_jz_account value of 1 opens PhoneLoginActivity; any other
                                // value opens PhoneRegActivity.
                                Intent intent = new Intent(context, openApiPhoneCheck.getResult().getIs_jz_account() == 1 ? PhoneLoginActivity.class : PhoneRegActivity.class);
                                intent.putExtra("fromFlag","SelectActivity");
                                intent.putExtra("phoneNumber",phone);
                                context.startActivity(intent);
                                dismiss();
                            }
                        } else {
                            Util.showToast(result);
                        }
                    }
                }
            }
        }, phone);
    }

    /**
     * Rebuilds the list from the store, skipping blank entries.
     */
    private void refreshAccountList() {
        ArrayList<String> accounts = jzAccountStore.getAccountArray();
        accountList = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            if (Util.isNotBlank(accounts.get(i))) {
                accountList.add(accounts.get(i));
            }
        }
    }

    private void refreshDropdownItems() {
        refreshAccountList();
        if (accountDropdown != null) {
            accountDropdown.setItems(accountList);
        }
    }

    /**
     * Opens the terms confirmation unless one is already showing, after closing the list and the
     * keyboard. On accept it continues only if this popup is still showing and the input still
     * equals the account it was opened for, since the user may have edited it meanwhile. It then
     * checks the box and records the acceptance.
     */
    private void showPrivacyConfirmation(final String account) {
        if (privacyConfirmationDialog != null && privacyConfirmationDialog.isShowing()) {
            return;
        }
        accountDropdown.collapse();
        Util.hideKeyBoard(context, accountInput);
        final PrivacyConfirmationDialog dialog = new PrivacyConfirmationDialog(context, privacyCheckBox.getText(), new Runnable() {
            @Override
            public void run() {
                if (!isShowing() || !account.equals(getSelectedAccount())) {
                    return;
                }
                privacyCheckBox.setChecked(true);
                MarkHelper.getInstance().mark("sdk_protocol_check");
                continueAccountLogin(account);
            }
        });
        privacyConfirmationDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the field only if it still holds this dialog, so a later dialog is not
                // forgotten.
                if (privacyConfirmationDialog == dialog) {
                    privacyConfirmationDialog = null;
                }
            }
        });
        dialog.show();
    }

    /**
     * The checkbox mirrors whether the input matches a saved account, so typing a new number
     * unchecks a box the user ticked by hand.
     */
    private void syncPrivacyForAccount() {
        if (privacyCheckBox == null) {
            return;
        }
        privacyCheckBox.setChecked(findSavedAccount(getSelectedAccount()) != null);
    }

    /**
     * Logs in with the token stored for a saved account. With no stored info it shows an error and
     * stops. On success it saves the user info and closes. On failure it logs out, shows the
     * message, deletes the saved account, closes and reopens the login screen.
     */
    private void tokenLogin(String selectLoginCode) {
        JZLoginService loginService = new JZLoginService();
        this.selectLoginCode = selectLoginCode;
        final JZService jzService = new JZService();
        Map<String, String> map = jzAccountStore.getInfoForLoginCode(this.selectLoginCode);
        if (map == null) {
            Util.showToast(Util.getText("jzyx_select_account_phone_or_saved_invalid"));
            return;
        }
        String jzToken = Util.getValueForKey(map, "JZToken");
        String jzUserId = Util.getValueForKey(map, "JZUserId");
        jzService.tokenVerify(new RequestListener() {
            @Override
            public void onResult(RequestResult requestResult, String result) {
                if (loginService.isRequestCurrent() && isShowing()) {
                    if (isShowing()) {
                        if (RequestResult.JZYX_ACTION_RET_TOKEN_VERIFY_SUCCESS == requestResult) {
                            loginService.saveUserInfo(result, "login_token_change_success");
                            dismiss();
                        } else {
                            Util.logD("Token校验失败");
                            JZUser.logout();
                            Util.showToast(result);
                            jzAccountStore.delAccount(SelectDialog.this.selectLoginCode);
                            dismiss();
                            JZLoginManager.getInstance().openLogin(SdkUi.findActivity(context));

                        }
                    }
                }
            }
        }, jzToken, jzUserId);
    }

    /**
     * true shows the arrow turned 180 degrees for an open list; false falls back to the normal
     * icon chosen from the input state.
     */
    private void updateDropdownArrow(boolean showArrow) {
        if (dropdownButton == null) {
            return;
        }
        dropdownButton.setRotation(showArrow ? 180f : 0f);
        if (showArrow) {
            dropdownButton.setVisibility(View.VISIBLE);
            dropdownButton.setImageResource(Util.getResourceId("jzyx_select_account_arrow", "drawable"));
            dropdownButton.setContentDescription(Util.getText("jzyx_select_account"));
        } else {
            updateDropdownButtonVisibility();
        }
    }

    /**
     * With the list open the button shows the turned arrow; with empty input it shows the arrow to
     * open the list; with text it shows the clear icon, matching what the click handler does in
     * each case.
     */
    private void updateDropdownButtonVisibility() {
        if (dropdownButton == null || accountInput == null) {
            return;
        }
        if (accountDropdown.isDropdownShowing()) {
            updateDropdownArrow(true);
            return;
        }
        dropdownButton.setVisibility(View.VISIBLE);
        dropdownButton.setRotation(0f);
        if (accountInput.getText().length() == 0) {
            dropdownButton.setImageResource(Util.getResourceId("jzyx_select_account_arrow", "drawable"));
            dropdownButton.setContentDescription(Util.getText("jzyx_select_account"));
        } else {
            dropdownButton.setImageResource(Util.getResourceId("jzyx_spinner_select_del", "drawable"));
            dropdownButton.setContentDescription(Util.getText("jzyx_account_dropdown_clear"));
        }
    }

    /**
     * A saved account, matched with or without blanks, takes the token path; any other value is
     * checked as a phone number.
     */
    public void continueAccountLogin(String account) {
        String savedAccount = findSavedAccount(account);
        if (Util.isNotBlank(savedAccount)) {
            tokenLogin(savedAccount);
        } else {
            phoneAccountCheck(account);
        }
    }

    /**
     * Closes the terms confirmation and the dropdown first so neither stays behind this popup.
     */
    @Override
    public void dismiss() {
        if (privacyConfirmationDialog != null) {
            privacyConfirmationDialog.dismiss();
            privacyConfirmationDialog = null;
        }
        if (accountDropdown != null) {
            accountDropdown.collapse();
        }
        super.dismiss();
    }

    /**
     * On a touch down, a tap outside the open list collapses it, and a tap outside both the
     * focused input and the dropdown button hides the keyboard and clears focus. The event is
     * always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && accountDropdown != null
                && accountDropdown.isDropdownShowing() && !isTouchInsideView(accountDropdown, ev)) {
            accountDropdown.collapse();
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN && accountInput != null
                && accountInput.hasFocus() && !isTouchInsideView(accountInput, ev)
                && !isTouchInsideView(dropdownButton, ev)) {
            Util.hideKeyBoard(context, accountInput);
            accountInput.clearFocus();
        }
        return super.dispatchTouchEvent(ev);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public float getPopupHeaderHeightRatio() {
        return 0.400f;
    }

    @Override
    public float getPopupHeightRatio() {
        return 1.120f;
    }

    /**
     * Only collapses an open list; super is never called, so Back never closes this popup.
     */
    @Override
    public void onBackPressed() {
        if (accountDropdown != null && accountDropdown.isDropdownShowing()) {
            accountDropdown.collapse();
        }
    }

    /**
     * The content view is set before super.onCreate, and the store is created before initUI
     * because the account control reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        View inflate = getLayoutInflater().inflate(Util.getResourceId("jzyx_dialog_select", "layout"), null);
        setContentView(inflate);
        super.onCreate(savedInstanceState);
        jzAccountStore = new JZAccountStore(context);
        initUI();
    }

    /**
     * Sizes come from the popup width in design units. For width 320 and unit 1: control 280 px
     * wide and 44 px high, checkbox inset 22 - 8 = 14, checkbox width 266 and start margin (320 -
     * 280) / 2 + 14 = 34, so it lines up inside the input's rounded end; the dropdown top margin
     * is 24.
     */
    @Override
    public void layoutPopupContent(int width) {
        setPopupControlFrame("jzyx_register_check", width, 0.215f);
        setPopupButtonFrame("jzyx_select_login_submit", width, 0.390f);
        setPopupControlFrame("jzyx_select_other_submit", width, 0.550f);
        float unit = PopupDesign.unit(getContext(), getWindow());
        int controlHeight = Math.round(44f * unit);
        int controlWidth = Math.round(0.875f * width * unit);
        accountDropdown.setControlHeight(controlHeight);

        RelativeLayout.LayoutParams checkboxParams = (RelativeLayout.LayoutParams) privacyCheckBox.getLayoutParams();
        int checkboxInset = Math.max(0, controlHeight / 2 - Math.round(8f * unit));
        checkboxParams.width = controlWidth - checkboxInset;
        checkboxParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        checkboxParams.setMarginStart((Math.round(width * unit) - controlWidth) / 2 + checkboxInset);
        privacyCheckBox.setLayoutParams(checkboxParams);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(controlWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = Math.round(width * 0.075f * unit);
        accountDropdown.setLayoutParams(layoutParams);
    }

    /**
     * Must be called before the dialog is created, since the value is read only while the account
     * control is set up.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }

    @Override
    public void show() {
        // prepareToShow can refuse the show; then nothing is shown and the SDK flag is left
        // unchanged.
        if (!SdkUi.prepareToShow(this)) {
            return;
        }
        super.show();
        JZYXSDK.getInstance().setShowLoginView(true);
    }
}
