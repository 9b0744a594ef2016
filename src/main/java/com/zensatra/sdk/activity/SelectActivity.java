/*
 * Runs the account-selection login screen: the user either picks a stored account from a dropdown
 * or types a phone number, then logs in. The dropdown items and privacy state come from
 * JZAccountStore, and the layout depends on whether the SDK start type is "onepass". Typing goes
 * through a TextWatcher that keeps only digits and formats them as 3-4-4 groups. Programmatic
 * edits set one of two flags first so the watcher skips them. Confirming checks the input and the
 * privacy box, then either verifies a saved token or hands the number to JZLoginService. Deleting
 * an entry can change the selection, finish the screen or log out.
 */
package com.zensatra.sdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zensatra.sdk.common.JZAccountStore;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.dialog.PrivacyConfirmationDialog;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.HrefToWebView;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.spinner.ActivityAccountDropdownView;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SelectActivity extends BaseActivity {

    /**
     * Points at this activity so the anonymous listeners below can pass it where a Context or
     * Activity is needed.
     */
    private SelectActivity context;
    private ActivityAccountDropdownView accountDropdown;

    private EditText accountInput;
    private ImageButton dropdownButton;
    private ImageView accountIcon;
    private CheckBox privacyCheckBox;
    private PrivacyConfirmationDialog privacyConfirmationDialog;
    private AlertDialog deleteAccountDialog;

    /**
     * Holds the non-blank stored accounts. refreshAccountList replaces it with a new list, so the
     * dropdown only sees changes after setItems is called again.
     */
    private ArrayList<String> listData = new ArrayList<String>();
    private JZAccountStore jzAccountStore;
    /**
     * Set to the picked history account and reset to "" whenever the user edits or clears the
     * input.
     */
    private String selectedHistoryAccount = "";
    /**
     * True only while applyHistoryAccount writes the input, so afterTextChanged does not treat
     * that write as typing.
     */
    private boolean isSettingHistoryAccount;
    /**
     * True only while afterTextChanged writes the reformatted text back, which stops the watcher
     * from running on its own output.
     */
    private boolean isFormattingAccountInput;
    /**
     * Login code of the account being token-verified, read again in the verify callback to delete
     * that entry when verification fails.
     */
    private String selectLoginCode;

    /**
     * Initial input text taken from the "phoneNumber" intent extra; a blank extra is stored as "".
     */
    private String phoneNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View contentView;
        // The "onepass" start type uses its own layout, and every other start type uses the
        // common-size layout.
        if ("onepass".equals(JZYXSDK.getInstance().getStartType())) {
            contentView = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_select_new", "layout"), null);
        } else {
            super.setSizeType("common");
            contentView = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_select", "layout"), null);
        }
        setContentView(contentView);
        context = this;
        jzAccountStore = new JZAccountStore(this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // A blank value is replaced with "" so that setText and the watcher get a plain empty
            // string.
            phoneNumber = bundle.getString("phoneNumber");
            if (Util.isBlank(phoneNumber)) {
                phoneNumber = "";
            }
        }
        super.onCreate(savedInstanceState);
        // Runs after setContentView and after phoneNumber is read, because initUI looks up views
        // in that layout and puts phoneNumber into the input.
        initUI();
    }

    private void initUI() {
        accountDropdown = findViewById(Util.getResourceId("jzyx_select_account_input_container", "id"));
        accountInput = findViewById(Util.getResourceId("jzyx_select_account_input", "id"));
        dropdownButton = findViewById(Util.getResourceId("jzyx_select_account_dropdown", "id"));
        accountIcon = findViewById(Util.getResourceId("jzyx_select_account_icon", "id"));
        // Must run before initAccountSelectControl, because that method calls
        // syncPrivacyForAccount and needs privacyCheckBox to be assigned.
        initPrivacyAgreement();
        initPrivacyLoginSpacing();
        initAccountSelectControl();
        ImageButton iv_close = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (iv_close != null) {
            iv_close.setOnClickListener(new CustomClickListener() {
                public void onSingleClick() {
                    // Reports a cancel to the SDK login listener only when nobody is logged in,
                    // then closes the screen either way.
                    if (!JZUser.hasLogin()) {
                        JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                    }
                    finish();

                }

                public void onFastClick() {
                }

            });
        }
        ImageView bgImageView = findViewById(Util.getResourceId("jzyx_one_login_skin", "id"));
        if (bgImageView != null) {
            // Uses the banner image file as the background only when a path exists; otherwise the
            // layout keeps its own background.
            String path = AppUtil.getBannerBgPath(this);
            if (Util.isNotBlank(path)) {
                bgImageView.setImageURI(Uri.fromFile(new File(path)));
                bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        Button other_Btn = findViewById(Util.getResourceId("jzyx_select_other_submit", "id"));
        if (other_Btn != null) {
            other_Btn.setOnClickListener(new CustomClickListener() {
                public void onSingleClick() {
                    // Opens StartActivity and records this screen as the origin, both in the
                    // extras and on the SDK singleton, then closes this screen.
                    Intent intent = new Intent(context, StartActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fromFlag", "SelectActivity");
                    JZYXSDK.getInstance().setWhoGoStartVc("SelectActivity");
                    intent.putExtras(bundle);
                    SelectActivity.this.startActivity(intent);
                    context.finish();
                }

                public void onFastClick() {
                }

            });
        }
        Button confirm_Btn = findViewById(Util.getResourceId("jzyx_select_login_submit", "id"));
        if (confirm_Btn != null) {
            if ("onepass".equals(JZYXSDK.getInstance().getStartType())) {
                // Only the onepass layout swaps in the SDK-provided button background.
                confirm_Btn.setBackground(AppUtil.getButtonDrawable());
            }
            confirm_Btn.setOnClickListener(new CustomClickListener() {
                public void onSingleClick() {
                    handleConfirmLogin();
                }

                public void onFastClick() {
                }

            });
        }
    }

    private void initAccountSelectControl() {
        // Loads the stored accounts and shows the common icon before the dropdown gets its items
        // and listener.
        refreshAccountList();
        updateAccountIcon("");
        accountDropdown.setItems(listData);
        accountDropdown.setListener(new ActivityAccountDropdownView.Listener() {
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
            // The button has three roles, tried in order: close an open list, clear any typed
            // text, or open the list. For example, with "138 1234" typed and the list closed, a
            // tap clears the input and does not open the list.
            dropdownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

                    // With no stored accounts the list stays closed, and the arrow is reset
                    // instead.
                    if (!listData.isEmpty()) {
                        accountDropdown.expand();
                    } else {
                        updateDropdownArrow(false);
                    }
                }
            });
        }

        if (accountInput != null) {
            // setText runs afterTextChanged while both flags are false, so a prefilled number is
            // also formatted and its privacy state synced.
            accountInput.setText(phoneNumber);
            updateAccountIcon(phoneNumber);
            accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus && accountDropdown != null && accountDropdown.isDropdownShowing()) {
                        accountDropdown.collapse();
                    }
                }
            });
            accountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Writes made by applyHistoryAccount or by the reformat below would otherwise
                    // re-enter here. They would clear selectedHistoryAccount or reformat the text
                    // again.
                    if (isSettingHistoryAccount || isFormattingAccountInput) {
                        return;
                    }
                    selectedHistoryAccount = "";
                    // Keeps at most 11 digits. Pasting "+86 138 1234 5678" gives the digits
                    // "8613812345678", which are cut to "86138123456" and shown as "861 3812
                    // 3456". Any non-digit account typed by hand is reduced to its digits.
                    String phoneDigits = keepPhoneDigits(editable.toString());
                    if (phoneDigits.length() > 11) {
                        phoneDigits = phoneDigits.substring(0, 11);
                    }
                    String formattedInput = formatPhoneNumber(phoneDigits);
                    // The text is rewritten only when formatting changes it, and the cursor is
                    // moved to the end either way.
                    if (!formattedInput.equals(editable.toString())) {
                        isFormattingAccountInput = true;
                        accountInput.setText(formattedInput);
                        accountInput.setSelection(formattedInput.length());
                        isFormattingAccountInput = false;
                    } else {
                        accountInput.setSelection(formattedInput.length());
                    }
                    // Typed text never counts as a history account, so the icon goes back to the
                    // common one.
                    updateAccountIcon("");
                    updateDropdownButtonVisibility();
                    syncPrivacyForAccount();
                    // The keyboard is hidden once a complete, valid 11-digit mobile number has
                    // been entered.
                    if (isValidPhoneNumber(phoneDigits)) {
                        Util.hideKeyBoard(context, accountInput);
                    }
                }
            });
        }
        updateDropdownButtonVisibility();
        // Sets the button icon and the privacy box for the text already in the input.
        syncPrivacyForAccount();
    }

    private void applyHistoryAccount(String account) {
        // Fills the input with a stored account. The flag is raised around setText so the watcher
        // leaves the formatting and the selection alone.
        selectedHistoryAccount = account;
        if (accountInput != null) {
            Util.hideKeyBoard(context, accountInput);
            // Phone accounts are shown with spaces, and other accounts are shown exactly as
            // stored.
            String formattedAccount = formatHistoryAccount(account);
            isSettingHistoryAccount = true;
            accountInput.setText(formattedAccount);
            accountInput.setSelection(formattedAccount.length());
            isSettingHistoryAccount = false;
            accountInput.clearFocus();
        }
        // The icon is chosen from the raw stored account so its saved login type can be looked up.
        updateAccountIcon(account);
        updateDropdownButtonVisibility();
        syncPrivacyForAccount();
    }

    private void clearAccountInput() {
        selectedHistoryAccount = "";
        if (accountDropdown != null && accountDropdown.isDropdownShowing()) {
            accountDropdown.collapse();
        }
        if (accountInput != null) {
            // With both flags false, this setText runs the watcher. It finds no saved match for ""
            // and unchecks the privacy box.
            accountInput.setText("");
            accountInput.requestFocus();
        }
        updateAccountIcon("");
        updateDropdownButtonVisibility();
    }

    private String formatHistoryAccount(String account) {
        // Blanks are removed before validation. "13812345678" becomes "138 1234 5678", while a
        // value such as "qq@x" is returned unchanged.
        String phoneNumber = Util.replaceBlank(account);
        if (isValidPhoneNumber(phoneNumber)) {
            return formatPhoneNumber(phoneNumber);
        }
        return account;
    }

    private String keepPhoneDigits(String value) {
        // Keeps only ASCII '0' to '9'; spaces, '+', letters and full-width digits are all dropped.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (character >= '0' && character <= '9') {
                builder.append(character);
            }
        }
        return builder.toString();
    }

    private String formatPhoneNumber(String phoneDigits) {
        // Inserts a space before index 3 and index 7, so "1381234" becomes "138 1234" and 11
        // digits become "138 1234 5678". Shorter input gets fewer groups.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < phoneDigits.length(); i++) {
            if (i == 3 || i == 7) {
                builder.append(' ');
            }
            builder.append(phoneDigits.charAt(i));
        }
        return builder.toString();
    }

    private boolean isValidPhoneNumber(String phoneDigits) {
        // Accepts exactly 11 ASCII digits that start with '1' and whose second digit is not '0'.
        // For example, "13800000000" passes and "10800000000" fails.
        if (phoneDigits == null || phoneDigits.length() != 11) {
            return false;
        }
        for (int i = 0; i < phoneDigits.length(); i++) {
            char character = phoneDigits.charAt(i);
            if (character < '0' || character > '9') {
                return false;
            }
        }
        return phoneDigits.charAt(0) == '1' && phoneDigits.charAt(1) != '0';
    }

    private void updateAccountIcon(String account) {
        if (accountIcon == null) {
            return;
        }
        accountIcon.setImageDrawable(getAccountIcon(account));
    }

    private void updateDropdownArrow(boolean expanded) {
        if (dropdownButton == null) {
            return;
        }
        // An open list shows the arrow turned 180 degrees. A closed list hands off to
        // updateDropdownButtonVisibility, which picks between the arrow and the delete icon.
        dropdownButton.setRotation(expanded ? 180f : 0f);
        if (expanded) {
            dropdownButton.setVisibility(View.VISIBLE);
            dropdownButton.setImageResource(Util.getResourceId("jzyx_select_account_arrow", "drawable"));
        } else {
            updateDropdownButtonVisibility();
        }
    }

    private void refreshDropdownItems() {
        // The list must be rebuilt before setItems, because refreshAccountList creates a new list
        // object.
        refreshAccountList();
        if (accountDropdown != null) {
            accountDropdown.setItems(listData);
        }
    }

    private void refreshAccountList() {
        // Copies the store's accounts and drops blank entries, so listData only holds selectable
        // names.
        ArrayList<String> accountList = jzAccountStore.getAccountArray();
        listData = new ArrayList<String>();
        for (int i = 0; i < accountList.size(); i++) {
            if (Util.isNotBlank(accountList.get(i))) {
                listData.add(accountList.get(i));
            }
        }
    }

    private String getSelectedAccount() {
        if (accountInput == null || accountInput.getText() == null) {
            return "";
        }
        // Removes the display spaces, so the shown text "138 1234 5678" is read as "13812345678".
        return Util.replaceBlank(accountInput.getText().toString());
    }

    private void handleConfirmLogin() {
        if (accountInput != null) {
            Util.hideKeyBoard(context, accountInput);
        }
        String account = getSelectedAccount();
        // Checks run in this order: empty input, then account validity, then privacy consent. Only
        // input that passes all three reaches continueAccountLogin.
        if (Util.isBlank(account)) {
            Util.showToast(Util.getText("jzyx_phone_error_blank"));
            return;
        }
        // A stored account is accepted even when it is not a phone number, such as a social login
        // name. Anything else must pass Util.isValidPhone.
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

    private void showPrivacyConfirmation(final String account) {
        // Shows at most one confirmation at a time, and only while the activity can still host a
        // dialog.
        if (!SdkUi.isActivityUsable(this)) {
            return;
        }
        if (privacyConfirmationDialog != null && privacyConfirmationDialog.isShowing()) {
            return;
        }
        if (accountDropdown != null) {
            accountDropdown.collapse();
        }
        PrivacyConfirmationDialog dialog = new PrivacyConfirmationDialog(this,
            privacyCheckBox.getText(), new Runnable() {
                @Override
                public void run() {
                    // The callback runs later, so it checks again that the activity is usable and
                    // that the input still holds the same account. Without this check, an edit
                    // made while the dialog was open could log in a different account.
                    if (SdkUi.isActivityUsable(context) && account.equals(getSelectedAccount())) {
                        privacyCheckBox.setChecked(true);
                        continueAccountLogin(account);
                    }
                }
            });
        privacyConfirmationDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the field only if it still refers to this dialog, so a newer dialog's
                // reference is kept.
                if (privacyConfirmationDialog == dialog) {
                    privacyConfirmationDialog = null;
                }
            }
        });
        dialog.show();
    }

    private void syncPrivacyForAccount() {
        // The box is ticked exactly when the current input matches a stored account. Typing a new
        // number therefore unticks a box the user had ticked earlier.
        privacyCheckBox.setChecked(findSavedAccount(getSelectedAccount()) != null);
    }

    private String findSavedAccount(String account) {
        if (Util.isBlank(account)) {
            return null;
        }
        // Reads the store on every call instead of using listData. A match is either the exact
        // text or the stored entry with its blanks removed.
        ArrayList<String> accountList = jzAccountStore.getAccountArray();
        for (int i = 0; i < accountList.size(); i++) {
            String savedAccount = accountList.get(i);
            if (!Util.isBlank(savedAccount) && (account.equals(savedAccount)
                || account.equals(Util.replaceBlank(savedAccount)))) {
                // Returns the entry in its stored form, so later lookups by login code use the
                // same key the store holds.
                return savedAccount;
            }
        }
        return null;
    }

    public void continueAccountLogin(String account) {
        // A stored account goes through token verification. Any other number goes to the phone
        // account check, using the dialog variant on the onepass screen.
        String savedAccount = findSavedAccount(account);
        if (Util.isNotBlank(savedAccount)) {
            tokenLogin(savedAccount);
            return;
        }
        JZLoginService jzLoginService = new JZLoginService();
        if ("onepass".equals(JZYXSDK.getInstance().getStartType())) {
            jzLoginService.phoneAccountCheckDialogFromActivity(this, this, account);
        } else {
            jzLoginService.phoneAccountCheck(this, account, "SelectActivity");
        }
    }

    /**
     * 根据历史登录记录中保存的loginCode快捷登录
     */
    private void tokenLogin(String loginCode) {
        // Looks up the saved token and user id for the login code and shows a toast if no record
        // exists. It then asks the server to verify them.
        final JZLoginService jzLoginService = new JZLoginService();
        selectLoginCode = loginCode;
        JZService jzService = new JZService();
        final Map<String, String> info = jzAccountStore.getInfoForLoginCode(selectLoginCode);
        if (info == null) {
            Util.showToast(Util.getText("jzyx_select_account_phone_or_saved_invalid"));
            return;
        }
        String JZToken = Util.getValueForKey(info, "JZToken");
        String JZUserId = Util.getValueForKey(info, "JZUserId");
        jzService.tokenVerify(new RequestListener() {

            @Override
            public void onResult(RequestResult action, String msg) {
                // A result is ignored when jzLoginService reports that its request is no longer
                // current, or when this activity can no longer show UI.
                if (!jzLoginService.isRequestCurrent() || !SdkUi.isActivityUsable(SelectActivity.this)) {
                    return;
                }
                if (RequestResult.JZYX_ACTION_RET_TOKEN_VERIFY_SUCCESS == action) {
                    // On success the returned user info is saved and the screen closes.
                    jzLoginService.saveUserInfo(msg, "login_token_change_success");
                    finish();
                } else {
                    Util.logD("Token校验失败");
                    // On failure the user is logged out, the stored entry is deleted and the flow
                    // restarts at StartActivity.
                    JZUser.logout();
                    Util.showToast(msg);
                    jzAccountStore.delAccount(selectLoginCode);
                    Intent intent = new Intent(SelectActivity.this, StartActivity.class);
                    SelectActivity.this.startActivity(intent);
                    finish();
                }
            }
        }, JZToken, JZUserId);
    }

    private void confirmDeleteAccount(final String account) {
        if (!SdkUi.isActivityUsable(this)) {
            return;
        }
        // Shows only one delete dialog at a time.
        if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {
            return;
        }
        // Computed before the dialog opens, so the title and the later logout follow the login
        // state at that moment.
        final boolean isLoginAccount = JZUser.hasLogin() && account.equals(JZUser.getLoginCode());
        // The positive button carries the cancel text and only closes the dialog, while the
        // negative button performs the delete.
        AlertDialog dialog = new AlertDialog.Builder(this, Util.getStyle("jzyx_alert_dialog"))
            .setTitle(Util.getText(isLoginAccount
                ? "jzyx_spinner_del_dialog_login_title"
                : "jzyx_spinner_del_dialog_title"))
            .setPositiveButton(Util.getText("jzyx_spinner_del_dialog_cancel"), null)
            .setNegativeButton(Util.getText("jzyx_spinner_del_dialog_check"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Must be read before delAccount, because findSavedAccount checks the store
                    // and would stop matching once the entry is gone.
                    boolean isCurrentAccount = account.equals(findSavedAccount(getSelectedAccount()));
                    jzAccountStore.delAccount(account);
                    refreshDropdownItems();
                    if (isCurrentAccount) {
                        // If the deleted account was the one in the input, the input moves to the
                        // first remaining account, or is cleared when none are left.
                        if (listData.isEmpty()) {
                            clearAccountInput();
                        } else {
                            applyHistoryAccount(listData.get(0));
                        }
                    } else {
                        syncPrivacyForAccount();
                    }
                    // With no stored accounts left, the screen closes.
                    if (listData.isEmpty()) {
                        finish();
                    }
                    // Deleting the logged-in account logs out through the SDK. Deleting the last
                    // account while nobody is logged in reports a cancel, but only if a login
                    // listener is set.
                    if (isLoginAccount) {
                        JZYXSDK.getInstance().logout();
                    } else {
                        if (listData.isEmpty() && !JZUser.hasLogin() && JZYXSDK.getInstance().getLoginResultListener() != null) {
                            JZYXSDK.getInstance().getLoginResultListener().onResult(
                                Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                        }
                    }
                }
            })
            .create();
        deleteAccountDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the field only if a newer dialog has not replaced this one.
                if (deleteAccountDialog == dialog) {
                    deleteAccountDialog = null;
                }
            }
        });
        dialog.show();
        SdkUi.trackDialog(dialog);
        if (dialog.getWindow() != null) {
            final View dialogContent = dialog.getWindow().getDecorView()
                .findViewById(android.R.id.content);
            // After each layout of the dialog window, the content is refitted to a width of
            // PopupDesign.dp(268.80002f).
            PopupWindowLayout.observe(dialog.getWindow(), new Runnable() {
                @Override
                public void run() {
                    PopupWindowLayout.fitContent(dialog.getWindow(), dialogContent,
                        PopupDesign.dp(context, dialog.getWindow(), 268.80002f));
                }
            });
        }
    }

    private void initPrivacyAgreement() {
        privacyCheckBox = findViewById(Util.getResourceId("jzyx_register_check", "id"));
        // Builds the consent text with two anchor links pointing at the URLs from AppUtil, then
        // hands the checkbox to HrefToWebView.
        String protocolPrompt = "我已阅读并同意"
            + "<a href='" + AppUtil.getProtocolUrl(context) + "'>《用户协议》</a>"
            + "和<a href='" + AppUtil.getPrivacyUrl(context) + "'>《隐私政策》</a>";
        privacyCheckBox.setText(protocolPrompt);
        new HrefToWebView().gotoWebProtocolView(context, privacyCheckBox, true);
        // Starts unticked; syncPrivacyForAccount ticks it later when the input matches a stored
        // account.
        privacyCheckBox.setChecked(false);
    }

    private void initPrivacyLoginSpacing() {
        // Inflates the common-login layout off screen and lays it out at this screen's size. The
        // gap between that layout's privacy row and its submit button is then used as this login
        // button's top margin, so the two screens match.
        final View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        final View loginButton = findViewById(Util.getResourceId("jzyx_select_login_submit", "id"));
        final View commonLogin = getLayoutInflater().inflate(
            Util.getResourceId("jzyx_activity_common_login", "layout"), null);
        final CheckBox commonPrivacy = commonLogin.findViewById(
            Util.getResourceId("jzyx_common_login_check", "id"));
        final View commonSubmit = commonLogin.findViewById(
            Util.getResourceId("jzyx_login_btn_login", "id"));
        final Runnable updateSpacing = new Runnable() {
            @Override
            public void run() {
                // Skipped until the root has been measured, because an exact measure with zero
                // size gives no usable positions.
                if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                    return;
                }
                // Copies the real consent text and size, so the off-screen privacy row wraps to
                // the same height as the visible one.
                commonPrivacy.setText(privacyCheckBox.getText());
                commonPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, privacyCheckBox.getTextSize());
                commonLogin.measure(
                    View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                commonLogin.layout(0, 0, root.getWidth(), root.getHeight());

                View submitContainer = (View) commonSubmit.getParent();
                View privacyContainer = (View) commonPrivacy.getParent();
                // Example: a submit container top of 620 px and a privacy container bottom of 580
                // px give a 40 px margin. A negative gap is clamped to 0.
                int targetMargin = Math.max(0, submitContainer.getTop() - privacyContainer.getBottom());
                RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
                // Assumes the button's parent is a RelativeLayout. Skipping an unchanged margin
                // prevents setLayoutParams from triggering layout after layout without end.
                if (buttonParams.topMargin != targetMargin) {
                    buttonParams.topMargin = targetMargin;
                    loginButton.setLayoutParams(buttonParams);
                }
            }
        };
        final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing before posting means a burst of layout changes leads to a single
                // spacing pass.
                root.removeCallbacks(updateSpacing);
                root.post(updateSpacing);
            }
        };
        // Listens on both the root and the consent row's parent, because either one resizing can
        // change the gap.
        root.addOnLayoutChangeListener(layoutListener);
        ((View) privacyCheckBox.getParent()).addOnLayoutChangeListener(layoutListener);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        // Changes only the field; after initialisation it no longer affects the input.
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onDestroy() {
        // Closes the list and dismisses any open dialogs so none outlive the activity's window,
        // then clears the SDK's login-view flag.
        if (accountDropdown != null) {
            accountDropdown.collapse();
        }
        if (deleteAccountDialog != null) {
            deleteAccountDialog.dismiss();
            deleteAccountDialog = null;
        }
        if (privacyConfirmationDialog != null) {
            privacyConfirmationDialog.dismiss();
            privacyConfirmationDialog = null;
        }
        JZYXSDK.getInstance().setShowLoginView(false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Marks the login view as showing each time the screen comes to the front, paired with the
        // reset in onDestroy.
        JZYXSDK.getInstance().setShowLoginView(true);
        super.onResume();
    }

    @Override
    public void onStop() {
        // A list left open while the screen is hidden is closed.
        if (accountDropdown != null) {
            accountDropdown.collapse();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open list, and only a later press leaves the screen.
        if (accountDropdown != null && accountDropdown.isDropdownShowing()) {
            accountDropdown.collapse();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down outside the open list, the list is collapsed.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && accountDropdown != null && accountDropdown.isDropdownShowing()) {
            boolean touchInside = isTouchInsideView(accountDropdown, ev);
            if (!touchInside) {
                accountDropdown.collapse();
            }
        }
        // A touch-down outside both the input and the dropdown button hides the keyboard and
        // removes focus. The event is still dispatched so the touched view also gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && accountInput != null && accountInput.hasFocus()) {
            boolean touchAccountInput = isTouchInsideView(accountInput, ev);
            boolean touchDropdownButton = isTouchInsideView(dropdownButton, ev);
            if (!touchAccountInput && !touchDropdownButton) {
                Util.hideKeyBoard(context, accountInput);
                accountInput.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchInsideView(View view, MotionEvent ev) {
        // A missing or non-visible view never counts as touched.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect viewRect = new Rect(
            location[0],
            location[1],
            location[0] + view.getWidth(),
            location[1] + view.getHeight());
        // Compares raw screen coordinates with the view's on-screen bounds, so nesting and scroll
        // offsets do not matter.
        return viewRect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    private void updateDropdownButtonVisibility() {
        if (dropdownButton == null || accountInput == null) {
            return;
        }
        // Icons match the click roles: the arrow turned upward while the list is open, the plain
        // arrow when the input is empty, and the delete icon when it has text.
        dropdownButton.setVisibility(View.VISIBLE);
        if (accountDropdown != null && accountDropdown.isDropdownShowing()) {
            updateDropdownArrow(true);
        } else {
            dropdownButton.setRotation(0F);
            if (accountInput.getText().length() == 0) {
                dropdownButton.setImageResource(Util.getResourceId("jzyx_select_account_arrow", "drawable"));
            } else {
                dropdownButton.setImageResource(Util.getResourceId("jzyx_spinner_select_del", "drawable"));
            }
        }
    }

    private Drawable getAccountIcon(String account) {
        // Uses the login type saved for the account first ("wx" or "weixin", then "qq"), and then
        // falls back to the "qq@" or "wx@" markers in the name. For example, "qq@123" with no
        // saved type gets the QQ icon, while blank or plain phone input gets the common icon.
        String loginType = "";
        if (Util.isNotBlank(account) && jzAccountStore.getStore() != null) {
            loginType = jzAccountStore.getLoginType(account);
        }
        if ("wx".equals(loginType) || "weixin".equals(loginType)) {
            return Util.getDrawable(context, Util.getResourceId("jzyx_select_tip_wx", "drawable"));
        }
        if ("qq".equals(loginType)) {
            return Util.getDrawable(context, Util.getResourceId("jzyx_select_tip_qq", "drawable"));
        }
        if (Util.isNotBlank(account) && account.contains("qq@")) {
            return Util.getDrawable(context, Util.getResourceId("jzyx_select_tip_qq", "drawable"));
        }
        if (Util.isNotBlank(account) && account.contains("wx@")) {
            return Util.getDrawable(context, Util.getResourceId("jzyx_select_tip_wx", "drawable"));
        }
        return Util.getDrawable(context, Util.getResourceId("jzyx_select_tip_common", "drawable"));
    }

}
