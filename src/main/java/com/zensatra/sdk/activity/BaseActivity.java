/*
 * Runs SDK popup screens as fixed-size windows. It sizes the window before content creation and
 * keeps the popup design and size refreshed on start, on configuration changes and on observed
 * window changes. A back-handler registration and a window observation are opened in onStart and
 * closed in onStop. Login-flow screens are tracked in a static weak map, and the SDK's
 * show-login-view flag is set on each tracked creation and recomputed on destroy. It also shrinks
 * the privacy checkbox text to fit its row, toggles password visibility and detects large or
 * cutout screens.
 */
package com.zensatra.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.SdkBack;
import com.zensatra.sdk.utils.Util;

import java.util.WeakHashMap;

public class BaseActivity extends Activity {

    /**
     * Last popup size applied by resetLayoutParams, in pixels.
     */
    int curWidth;
    int curHeight;
    /**
     * Flipped on every click of the password toggle, starting from false.
     */
    boolean isPwdVisible = false;

    /**
     * Chooses the height rule in resetLayoutParams; the default "onePass" matches none of the
     * named cases.
     */
    private String sizeType = "onePass";
    /**
     * Undo action returned by SdkBack.register, run once in onStop.
     */
    private Runnable unregisterBack;
    private PopupWindowLayout.Observation popupObservation;
    /**
     * Built on the first onStart, so applyPopupDesign does nothing during the resizeActivity call
     * made from onCreate.
     */
    private PopupDesign.Content designContent;
    /**
     * Weak keys let an activity drop out of the map once nothing else references it, even without
     * onDestroy.
     */
    private static final WeakHashMap<BaseActivity, Boolean> loginActivities =
            new WeakHashMap<>();

    /**
     * Only these login-flow screens are tracked in loginActivities.
     */
    private boolean isLoginActivity() {
        return this instanceof StartActivity
                || this instanceof SelectActivity
                || this instanceof CommonLoginActivity
                || this instanceof PhoneInputActivity
                || this instanceof PhoneLoginActivity
                || this instanceof PhoneRegActivity
                || this instanceof ForgetPwdActivity
                || this instanceof ForgetPwdCaptchaActivity;
    }

    /**
     * Only finds a checkbox if the subclass set its content view before calling super.onCreate;
     * without the login or register checkbox ID it returns at once.
     */
    private void preparePrivacyRow() {
        CheckBox checkBox = findViewById(Util.getResourceId("jzyx_common_login_check", "id"));
        if (checkBox == null) {
            checkBox = findViewById(Util.getResourceId("jzyx_register_check", "id"));
        }
        if (checkBox == null) {
            return;
        }

        CheckBox depositedRow = checkBox;
        // The listener runs on each layout change of the checkbox's parent row.
        View rowRoot = (View) checkBox.getParent();
        rowRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Usable text width is the row width minus the row padding and the checkbox's own
                // compound padding around its text.
                int availableWidth = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()
                        - depositedRow.getCompoundPaddingLeft()
                        - depositedRow.getCompoundPaddingRight();
                if (availableWidth <= 0) {
                    return;
                }

                // Text width scales linearly with text size, so this ratio times any size gives
                // that size's width.
                float widthAtUnitTextSize = depositedRow.getPaint()
                        .measureText(depositedRow.getText().toString())
                        / depositedRow.getTextSize();
                // Tries 13 down to 6 and keeps the first that fits, or 6 regardless; e.g. ratio 20
                // and 200px available at 1px per unit: 13→260, 12→240, 11→220, 10→200 fits, so 10.
                for (int textDp = 13; textDp >= 6; textDp--) {
                    float textSize = PopupDesign.sp(BaseActivity.this, getWindow(), textDp);
                    boolean fits = Math.ceil(widthAtUnitTextSize * textSize) <= availableWidth;
                    if (fits || textDp == 6) {
                        // Skipping an unchanged size avoids requesting another layout for nothing.
                        if (depositedRow.getTextSize() != textSize) {
                            depositedRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        }
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void attachBaseContext(Context context) {
        // Every resource and theme lookup of this activity goes through the context from
        // SdkUi.createUiContext.
        super.attachBaseContext(SdkUi.createUiContext(context));
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sizes the window before the platform's onCreate work and before subclasses build their
        // UI.
        resizeActivity();
        super.onCreate(savedInstanceState);

        if (isLoginActivity()) {
            loginActivities.put(this, Boolean.TRUE);
            JZYXSDK.getInstance().setShowLoginView(true);
        }

        // Creation counts as the SDK's last click time.
        JZYXSDK.getInstance().setLastClickTime(System.currentTimeMillis());

        preparePrivacyRow();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Kept across stop and restart of the same instance.
        if (designContent == null) {
            designContent = new PopupDesign.Content(
                    findViewById(android.R.id.content)
            );
        }
        applyPopupDesign();
        SdkUi.prepareTextInputs(getWindow().getDecorView());
        // Registered on every start and undone in onStop, so at most one registration is live at a
        // time.
        unregisterBack = SdkBack.register(this, new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        // When the observed window changes, the design is re-applied and the size recomputed.
        popupObservation = PopupWindowLayout.observe(getWindow(), new Runnable() {
            @Override
            public void run() {
                applyPopupDesign();
                updatePopupLayout();
            }
        });
    }

    @Override
    public void onStop() {
        // Both registrations from onStart are released before the platform stop.
        if (popupObservation != null) {
            popupObservation.close();
            popupObservation = null;
        }
        if (unregisterBack != null) {
            unregisterBack.run();
            unregisterBack = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        WeakHashMap<BaseActivity, Boolean> activities = loginActivities;
        // Updates the flag only if this was a tracked screen or tracked screens remain; e.g. a
        // non-login screen destroyed with the map empty leaves it untouched.
        if (activities.remove(this) != null || !activities.isEmpty()) {
            JZYXSDK.getInstance().setShowLoginView(!activities.isEmpty());
        }
        super.onDestroy();
    }

    /**
     * No-op countdown hooks that subclasses override.
     */
    public void startTimer(long millisInFuture) {}

    public void resetTimer() {}

    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }

    public void setCurHeight(int curHeight) {
        this.curHeight = curHeight;
    }

    public void setCurWidth(int curWidth) {
        this.curWidth = curWidth;
    }

    public int getCurHeight() {
        return this.curHeight;
    }

    public int getCurWidth() {
        return this.curWidth;
    }

    /**
     * Preferred width is 336dp; height is capped at the available height minus a 24dp margin.
     */
    public void resizeActivity() {
        applyPopupDesign();
        Rect availableBounds =
                PopupWindowLayout.availableBounds(this, getWindow());
        int preferredWidth =
                PopupDesign.dp(this, getWindow(), 336f);
        int outerMargin =
                PopupDesign.dp(this, getWindow(), 24f);
        // Keeps the cap at least 1 when the available height is at or below the margin.
        int maxHeight = Math.max(1, availableBounds.height() - outerMargin);
        resetLayoutParams(preferredWidth, maxHeight);
    }

    public void updatePopupLayout() {
        resizeActivity();
    }

    public final void applyPopupDesign() {
        if (designContent != null) {
            designContent.apply(getWindow());
        }
    }

    /**
     * Example at density 2: width 672px, default height 766px; with 700px available the cap is
     * 652, so the window gets 672×652.
     */
    private void resetLayoutParams(int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Serves only as scratch for width and height; the window receives them through
        // PopupWindowLayout.setSize.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = width;
        // The SDK start type "common" makes it square, but "wide" and "compact" are checked
        // afterwards and override that.
        if ("common".equals(JZYXSDK.getInstance().getStartType()) || "common".equals(this.sizeType)) {
            layoutParams.height = layoutParams.width;
        } else {
            layoutParams.height = (int)(layoutParams.width * 1.14D);
        }
        if ("wide".equals(this.sizeType))
            layoutParams.height = (int)(layoutParams.width * 1.14D);
        if ("compact".equals(this.sizeType))
            layoutParams.height = Math.min(layoutParams.width,
                    PopupDesign.dp(this, getWindow(), 288f));
        height = Math.min(height, layoutParams.height);
        width = layoutParams.width;
        PopupWindowLayout.setSize(getWindow(), width, height);
        setCurHeight(height);
        setCurWidth(width);
    }

    /**
     * Back presses routed here by SdkBack are ignored unless a subclass overrides this.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies design and size for the new configuration.
        applyPopupDesign();
        updatePopupLayout();
    }

    // 取反按钮
    public void passwordShowOrHidden(final ImageView showOrHidden, final EditText editText) {

        // The click compares transformation methods by identity with the password singleton, so
        // any other method, including none, counts as visible and switches to hidden.
        if (showOrHidden != null) {
            showOrHidden.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editText.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                        //当前隐藏时，显示密码
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        showOrHidden.setImageResource(Util.getResourceId("jzyx_password_unvisible", "drawable"));
                    } else {
                        //否则隐藏密码
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        showOrHidden.setImageResource(Util.getResourceId("jzyx_password_visible", "drawable"));
                    }

                    // Flips independently of the actual transformation state.
                    isPwdVisible = !isPwdVisible;

                    // Moves the caret to the end of the text after the switch.
                    Editable text = editText.getText();
                    if (text != null) {
                        Selection.setSelection(text, text.length());
                    }
                }
            });
        }
    }


    // 检测是否为大屏或水滴屏
    public boolean checkDisplayCutout() {
        // True when the display is at least 600dp wide and 500dp high, e.g. 1200×1000px at density
        // 2; otherwise, on API 28 and up, true only if the root insets report a cutout, and false
        // while insets are null.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        float widthDp = width / dm.density;
        float heightDp = height / dm.density;

        if (widthDp >= 600 && heightDp >= 500) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets == null) {
                    return false;
                }

                return windowInsets.getDisplayCutout() != null;
            } else {
                return false;
            }
        }
    }
}
