/*
 * Collects the phone number for login and formats it as 3-4-4 digit groups while it is typed. On
 * Next, it validates the number, asks for privacy agreement if the checkbox is unticked, then
 * passes the digits to JZLoginService.phoneAccountCheck. onCreate reads the "fromFlag" and
 * "phoneNumber" extras before initUI, so a number sent back from another screen is shown
 * prefilled. When no user is logged in, the close button and system back report a login cancel to
 * the SDK's login result listener. The privacy dialog is kept in a field so that only one is shown
 * at a time and onDestroy can dismiss it.
 */
package com.zensatra.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import com.zensatra.sdk.core.ConfigInfo;
import com.zensatra.sdk.core.Constants;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.dialog.PrivacyConfirmationDialog;
import com.zensatra.sdk.lib.CustomClickListener;
import com.zensatra.sdk.lib.HrefToWebView;
import com.zensatra.sdk.lib.MarkHelper;
import com.zensatra.sdk.service.JZLoginService;
import com.zensatra.sdk.service.JZUser;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.Util;

import java.io.File;

public class PhoneInputActivity extends BaseActivity {

    /**
     * Prefill value from the intent extras; a blank extra becomes "", and it stays null when there
     * is no extras bundle. It is read only once, when initUI formats it into the input.
     */
    private String phoneNumber;

    /**
     * Created in onCreate after initUI, but it is only used inside the Next click handler, so it
     * is set before any tap can reach it.
     */
    private JZLoginService service;

    /**
     * Agreement checkbox; confirmPrivacy treats a null checkbox as already agreed.
     */
    private CheckBox checkBox;

    /**
     * The confirmation dialog currently on screen, or null; its own dismiss listener clears it.
     */
    private PrivacyConfirmationDialog privacyConfirmationDialog;

    private String flag;

    /**
     * Returns false when the caller may continue now (no checkbox, or it is ticked). Returns true
     * when the caller must stop: the activity is unusable, a dialog is already up, or a new dialog
     * was shown. That dialog ticks the box and runs onConfirmed only on confirmation.
     */
    private boolean confirmPrivacy(Runnable onConfirmed) {
        if (checkBox == null || checkBox.isChecked()) return false;
        if (!SdkUi.isActivityUsable(this)) return true;
        // A second tap while the dialog is open returns true without stacking another dialog.
        if (privacyConfirmationDialog != null && privacyConfirmationDialog.isShowing()) return true;
        PrivacyConfirmationDialog dialog = new PrivacyConfirmationDialog(this, checkBox.getText(), new Runnable() {
            @Override
            public void run() {
                // Confirmation can arrive after the screen began finishing, so the check stops the
                // continuation from touching a dead activity.
                if (!SdkUi.isActivityUsable(PhoneInputActivity.this)) return;
                // The box was unticked, so this fires the checked-change listener, which stores
                // the agreement in ConfigInfo before onConfirmed runs.
                checkBox.setChecked(true);
                onConfirmed.run();
            }
        });
        privacyConfirmationDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The identity check stops a late dismissal of an older dialog from clearing a
                // field that already points at a newer one.
                if (privacyConfirmationDialog == dialog) {
                    privacyConfirmationDialog = null;
                }
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Views are found by resource name at runtime. Back, close, skin and go-to-common are
     * null-checked, but the phone input, checkbox and Next button are used directly, so the layout
     * must contain them.
     */
    private void initUI(){
         /* 返回 */
        ImageButton backBtn = findViewById(Util.getResourceId("jzyx_window_back", "id"));
        if (backBtn != null) {
            backBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {
                }

                @Override
                public void onSingleClick() {
                    // Back opens StartActivity and finishes this one, so it is not left on the
                    // stack.
                    Intent intent = new Intent(PhoneInputActivity.this, StartActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        /* 关闭按钮 */
        ImageButton closeBtn = findViewById(Util.getResourceId("jzyx_window_close", "id"));
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {

                }

                @Override
                public void onSingleClick() {
                    // A cancel is reported only when nobody is logged in; after a login, closing
                    // just finishes.
                    if(!JZUser.hasLogin()){
                        JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
                        MarkHelper.getInstance().mark("sdk_close_phone_window");
                    }
                    finish();
                }
            });
        }

        ImageView ivOneLoginSkinView = findViewById(Util.getResourceId("jzyx_one_login_skin", "id"));
        if(ivOneLoginSkinView != null){
            // The banner background is loaded from a file path supplied by AppUtil and cropped to
            // fill the view.
            String bgPath = AppUtil.getBannerBgPath(this);
            Uri uri = Uri.fromFile( new File(bgPath));
            ivOneLoginSkinView.setImageURI(uri);
            ivOneLoginSkinView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        /* 去普通登录 */
        TextView gotoCommonView = findViewById(Util.getResourceId("jzyx_phone_goto_common", "id"));
        if(gotoCommonView != null){
            gotoCommonView.setOnClickListener(new CustomClickListener() {
                @Override
                public void onFastClick() {

                }

                @Override
                public void onSingleClick() {
                    Intent intent = new Intent(PhoneInputActivity.this, CommonLoginActivity.class);
                    Bundle bundle = new Bundle();
                    // fromFlag tells CommonLoginActivity which screen opened it.
                    bundle.putString("fromFlag", "PhoneInputActivity");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            });
        }

        /* 手机号码输入框 */
        EditText phoneInput = findViewById(Util.getResourceId("jzyx_phone_input", "id"));
        // Inserts a space before index 3 and before index 7. For example, "13812345678" becomes
        // "138 1234 5678", 13 characters, the length afterTextChanged treats as complete. This
        // text is set before the TextWatcher is added below, so the prefill does not trigger
        // reformatting.
        if(Util.isNotBlank(phoneNumber)){
            int phoneLength = phoneNumber.length();
            StringBuilder stringBuilder = new StringBuilder();
            if(phoneLength > 0){
                for(int i=0; i < phoneLength; i++){
                    if(i == 3){
                        stringBuilder.append(' ').append(phoneNumber, i, i+1);
                    }else if(i == 7){
                        stringBuilder.append(' ').append(phoneNumber, i, i+1);
                    }else{
                        stringBuilder.append(phoneNumber, i, i+1);
                    }
                }
                phoneInput.setText(stringBuilder.toString());
            }

        }

        /* 登录框协议校验框 */
        checkBox = findViewById(Util.getResourceId("jzyx_register_check", "id"));
        // Agreement label built as HTML with two anchors whose hrefs come from AppUtil;
        // HrefToWebView handles the checkbox text afterwards.
        String htmlLink = "我已阅读并同意" +
                "<a color=\"#999999\" href='"
                + AppUtil.getProtocolUrl(JZYXSDK.getInstance().context) + "'>《用户协议》</a>"
                + "和"
                +"<a href='"
                + AppUtil.getPrivacyUrl(JZYXSDK.getInstance().context) + "'>《隐私政策》</a>";
        checkBox.setText(htmlLink);
        // The box is pre-ticked only when ConfigInfo says privacy was already accepted; otherwise
        // it keeps the layout's state.
        if(ConfigInfo.getInstance().isHasCheckPrivacy()){
            checkBox.setChecked(ConfigInfo.getInstance().isHasCheckPrivacy());
        }

        // Mirrors the checkbox into ConfigInfo.setPhoneProtocol; the tracking mark fires only on
        // ticking.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    MarkHelper.getInstance().mark("sdk_protocol_check");
                    ConfigInfo.getInstance().setPhoneProtocol(true);
                }else {
                    ConfigInfo.getInstance().setPhoneProtocol(false);
                }
            }
        });
        //设置checkBox显示内容的点击事件
        HrefToWebView hrefToWebView = new HrefToWebView();
        hrefToWebView.gotoWebProtocolView(PhoneInputActivity.this, checkBox, true);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reformats by trimmed length. Typing a fourth digit gives "1381", rewritten as
                // "138 1"; a ninth character gives "138 12345", rewritten as "138 1234 5". The
                // setText call re-enters this method, but the new lengths (5 or 10) match no
                // branch, so the recursion stops after one pass.
                String inputS = s.toString().trim();
                int inputL = inputS.length();
                String afterS;
                if(inputL == 4) {
                    if(" ".equals(inputS.substring(3))){
                        afterS = inputS.substring(0, 3);
                    }else{
                        afterS = inputS.substring(0, 3) + " " + inputS.substring(3);
                    }
                    phoneInput.setText(afterS);
                    phoneInput.setSelection(afterS.length());//光标移动到最后
                }else if(inputL == 9){
                    if(" ".equals(inputS.substring(8))){
                        afterS = inputS.substring(0, 8);
                    }else{
                        afterS = inputS.substring(0, 8) + " " + inputS.substring(8);
                    }
                    phoneInput.setText(afterS);
                    phoneInput.setSelection(afterS.length());
                }else if (inputL < 3) {
                    // For fewer than three characters, only the cursor is moved to the end.
                    phoneInput.setSelection(inputS.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 13 characters means 11 digits plus the two inserted spaces, a fully formatted
                // number. The keyboard is hidden and the spaces are stripped before the value is
                // recorded.
                if (s != null && s.length() == 13) {
                    Util.hideKeyBoard(PhoneInputActivity.this, phoneInput);
                    String input = s.toString().replace(" ", "");
                    MarkHelper.getInstance().mark("sdk_phone_input_success", null, input);
                }
            }
        });

        /*  下一步设置见面 */
        Button nextBtn = findViewById(Util.getResourceId("jzyx_phone_next_setup", "id"));
        nextBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick() {

            }

            @Override
            public void onSingleClick() {
                // Spaces are removed so the blank check, the validation and the service all see
                // digits only.
                String phone = phoneInput.getText().toString().replace(" ", "");
                Util.hideKeyBoard(PhoneInputActivity.this, phoneInput);
                if (Util.isBlank(phone)) {
                    Util.showToast(Util.getText("jzyx_phone_error_blank"));
                    return;
                }

                if (!Util.isValidPhone(phone)) {
                    Util.showToast(Util.getText("jzyx_phone_error_invalid"));
                    return;
                }

                // Wrapped in a Runnable so it can run now or later from the privacy dialog. When
                // confirmPrivacy returns true, this tap does nothing further.
                Runnable phoneContinue = new Runnable() {
                    @Override
                    public void run() {
                        MarkHelper.getInstance().mark("sdk_phone_success_button", null, phone);
                        service.phoneAccountCheck(PhoneInputActivity.this, phone, "PhoneInputActivity");
                    }
                };
                if (confirmPrivacy(phoneContinue)) return;
                phoneContinue.run();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Matches the close button: it reports a cancel if not logged in, then finishes.
        super.onBackPressed();
        if (!JZUser.hasLogin()) {
            JZYXSDK.getInstance().getLoginResultListener().onResult(Constants.JZYX_ACTION_RET_LOGIN_CANCEL, Util.getText("jzyx_login_cancel"));
            MarkHelper.getInstance().mark("sdk_close_phone_window");
        }
        finish();
    }


    /**
     * The extras must be read before initUI, because initUI formats phoneNumber into the input.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setSizeType("compact");
        View view = getLayoutInflater().inflate(Util.getResourceId("jzyx_activity_phone_input", "layout"), null);
        setContentView(view);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)  {
            this.flag = bundle.getString("fromFlag");
            this.phoneNumber = bundle.getString("phoneNumber");
            if(Util.isBlank(this.phoneNumber)){
                this.phoneNumber = "";
            }
        }

        super.onCreate(savedInstanceState);
        MarkHelper.getInstance().mark("sdk_phone_login");
        initUI();

        this.service = new JZLoginService();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        // Dismissed here so the dialog is not left attached to the destroyed activity's window.
        if (this.privacyConfirmationDialog != null) {
            this.privacyConfirmationDialog.dismiss();
            this.privacyConfirmationDialog = null;
        }
        // Clears the SDK's login-view flag as this screen goes away.
        JZYXSDK.getInstance().setShowLoginView(false);
        super.onDestroy();
    }
}
