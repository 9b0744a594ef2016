/*
 * Base class for SDK popups that ties each show and hide cycle to shared SDK services. onStart
 * rescales input hints once, prepares text inputs, and registers a back handler and a
 * window-layout observer that calls updatePopupLayout. onStop releases both again, so every start
 * is paired with a release. show passes through the SdkUi gate and the navigator's window setup,
 * then sizes the popup. dismiss and hide move to the main thread, close the soft keyboard and
 * clear the SDK's login-view flag.
 */
package com.zensatra.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zensatra.sdk.PopupSizer;
import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.SdkBack;
import com.zensatra.sdk.utils.Util;

public class BaseJZDialog extends Dialog implements View.OnClickListener {
    /**
     * The caller's original context; the dialog's own getContext() is the UI context built in the
     * constructor.
     */
    Context mContext;
    boolean navigationEntry;
    /**
     * Cleared on show, stop, hide and dismiss, so it never outlives one visible period.
     */
    BaseJZDialog navigationTarget;
    /**
     * When true, dismissal leaves the SDK's login-view flag untouched.
     */
    boolean beingReplaced;
    boolean isPwdVisible = false;

    /**
     * Makes hint rescaling run once per instance; running it again would wrap the already scaled
     * hint in a second span and shrink it further.
     */
    private boolean inputHintsPrepared;
    private Runnable unregisterBack;
    private PopupWindowLayout.Observation popupObservation;
    private PopupDesign.Content designContent;
    private View designRoot;

    public BaseJZDialog(Context context) {
        super(SdkUi.createUiContext(context), Util.getStyle("jzyx_dialog"));
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!inputHintsPrepared) {
            applyInputHintSize(findViewById(android.R.id.content));
            inputHintsPrepared = true;
        }
        if (getWindow() != null) SdkUi.prepareTextInputs(getWindow().getDecorView());
        // register returns the Runnable that undoes the registration; it is kept for onStop.
        unregisterBack = SdkBack.register(this, new Runnable() {
            @Override
            public void run() {
                BaseJZDialog.this.onBackPressed();
            }
        });
        if (getWindow() != null)
            popupObservation = PopupWindowLayout.observe(getWindow(), new Runnable() {
                @Override
                public void run() {
                    updatePopupLayout();
                }
            });
    }

    @Override
    public void onStop() {
        // Releasing both registrations in onStop keeps repeated start/stop cycles from piling up
        // handlers and observers.
        navigationTarget = null;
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
    public void show() {
        // prepareToShow can veto the show, in which case nothing else happens.
        if (!SdkUi.prepareToShow(this)) return;
        // Window setup runs only when the dialog is not yet visible, so calling show on a visible
        // dialog does not redo it.
        if (!isShowing() && getWindow() != null) {
            navigationTarget = null;
            DialogNavigator.prepareWindow(this, navigationEntry);
        }
        super.show();
        SdkUi.trackDialog(this);
        updatePopupLayout();
    }

    public final void applyPopupDesign(View root) {
        if (root == null) return;
        // The design content is rebuilt only when the root view changes, so repeated layout passes
        // reuse it.
        if (designRoot != root) {
            designRoot = root;
            designContent = new PopupDesign.Content(root);
        }
        designContent.apply(getWindow());
    }

    public void updatePopupLayout() {
        Window window = getWindow();
        if (window == null) return;
        int[] size = PopupSizer.computeDialogSize(getContext(), window);
        applyPopupDesign(getWindow().getDecorView().findViewById(android.R.id.content));
        float scale = PopupDesign.unit(getContext(), window);
        // Width is capped at 360 units and height at 1.14 times the width; for example size {400,
        // 500} with scale 1 gives width 360 and height min(410, 500) = 410.
        int width = Math.round(Math.min(360, size[0]) * scale);
        int height = Math.min(Math.round(width * 1.14f), Math.round(size[1] * scale));
        PopupWindowLayout.setSize(window, width, height);
    }

    @Override
    public void dismiss() {
        if (!SdkUi.isMainThread()) {
            SdkUi.runOnMain(new Runnable() {
                @Override
                public void run() {
                    dismissOnMainThread();
                }
            });
            return;
        }
        dismissOnMainThread();
    }

    private void dismissOnMainThread() {
        navigationTarget = null;
        // The keyboard is hidden before super.dismiss while the window and its token still exist.
        hideDialogKeyboard();
        super.dismiss();
        Activity activity = SdkUi.findActivity(getContext());
        // The login-view flag is cleared unless a replacement dialog takes over, and only when the
        // host activity is unknown, still alive, or is the SDK's current context.
        if (!beingReplaced && (activity == null || !activity.isDestroyed() || JZYXSDK.getInstance().context == activity)) {
            JZYXSDK.getInstance().setShowLoginView(false);
        }
    }

    @Override
    public void hide() {
        if (!SdkUi.isMainThread()) {
            SdkUi.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Re-enters hide on the main thread, where the branch above is skipped.
                    hide();
                }
            });
            return;
        }
        hideDialogKeyboard();
        navigationTarget = null;
        super.hide();
        Activity activity = SdkUi.findActivity(getContext());
        // Same condition as dismissOnMainThread, but without the beingReplaced check.
        if (activity == null || !activity.isDestroyed() || JZYXSDK.getInstance().context == activity) {
            JZYXSDK.getInstance().setShowLoginView(false);
        }
    }

    private void hideDialogKeyboard() {
        Window window = getWindow();
        // peekDecorView does not create a decor view, so a dialog that never built its window
        // leaves at once.
        View windowView = window != null ? window.peekDecorView() : null;
        if (windowView == null) return;
        View focused = window.getCurrentFocus();
        IBinder token = focused != null ? focused.getWindowToken() : null;
        // Prefers the focused view's token and falls back to the decor view's token.
        if (token == null) token = windowView.getWindowToken();
        if (token == null) return;
        InputMethodManager manager =
                (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Walks the view tree and scales each non-empty hint to the hint dimension relative to the
     * input's text size, capped at 1 so a hint never grows; for example a 12px hint size on 16px
     * text gives 0.75, and 20px on 16px gives 1.
     */
    private void applyInputHintSize(View view) {
        if (view instanceof EditText) {
            EditText input = (EditText) view;
            CharSequence hint = input.getHint();
            if (!TextUtils.isEmpty(hint)) {
                float size = input.getResources().getDimension(
                        Util.getResourceId("jzyx_dialog_input_hint_text_size", "dimen"));
                SpannableString scaledHint = new SpannableString(hint);
                scaledHint.setSpan(new RelativeSizeSpan(Math.min(1f, size / input.getTextSize())),
                        0, scaledHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                input.setHint(scaledHint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++)
                applyInputHintSize(group.getChildAt(index));
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void startTimer(long millisInFuture) {

    }

    /**
     * Wires the icon only when it is non-null. Each tap switches between masked and plain text and
     * swaps the icon.
     */
    public void passwordShowOrHidden(final ImageView imageView, final EditText editText) {
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Compares against the shared masking instance; any other method, including
                    // none, is treated as visible and switches to masked.
                    if (editText.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                        //如果是密码不可见点击后变为密码可见
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        imageView.setImageResource(Util.getResourceId("jzyx_password_unvisible", "drawable"));
                    } else {
                        //不是密码可见点击后变为密码不可见
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        imageView.setImageResource(Util.getResourceId("jzyx_password_visible", "drawable"));
                    }
                    isPwdVisible = !isPwdVisible;
                    Editable editable = editText.getText();
                    // Puts the cursor back at the end of the text after the switch.
                    if (editable != null) Selection.setSelection(editable, editable.length());
                }
            });
        }
    }

    public void resetTimer() {

    }

}
