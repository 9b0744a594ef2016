/*
 * Base class for a centered, dimmed account popup that is resized again after every global layout
 * pass. show() checks SdkUi.prepareToShow before showing, and the window then sizes itself at
 * once. onStart sets up the window and registers the layout listener, and onStop removes it.
 * updatePopupLayout gets the size in design units from PopupSizer, converts it to pixels with dp,
 * and sets the window and title heights. Only when the pixel width changes does it call the
 * subclass's layoutPopupContent with the width in design units, which subclasses pass on to the
 * setPopup*Frame helpers.
 */
package com.zensatra.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.dialog.BaseJZDialog;
import com.zensatra.sdk.utils.AppUtil;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.Util;

public abstract class AccountPopupDialog extends BaseJZDialog {

    /**
     * Pixel width last handed to layoutPopupContent; it starts at 0, so the first sizing pass
     * always lays out the content.
     */
    private int contentWidth;
    /**
     * Kept as a field so that onStop removes the same instance that onStart added; each global
     * layout (a rotation, or a keyboard resize) sizes the popup again.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener popupLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updatePopupLayout();
        }
    };

    public AccountPopupDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = findViewById(Util.getResourceId("jzyx_account_popup_root", "id"));
        root.setClipToOutline(true);
        // setForceDarkAllowed only exists from API 29, so older devices skip it and keep the
        // default.
        if (Build.VERSION.SDK_INT >= 29) {
            root.setForceDarkAllowed(false);
        }
    }

    @Override
    public void show() {
        // When prepareToShow returns false the dialog is neither shown nor sized.
        if (!SdkUi.prepareToShow(this))
            return;
        super.show();
        // Sizes the popup straight away instead of waiting for the listener to fire on the next
        // layout pass.
        updatePopupLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // A transparent background with no decor padding lets the popup's own root view define
            // its visible shape, with a 0.65 dim behind it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.65f;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
            // ADJUST_RESIZE makes the window resize for the keyboard, which fires the layout
            // listener so the height is clamped again.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(popupLayoutListener);
        }

    }

    @Override
    public void onStop() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(popupLayoutListener);
        }
        super.onStop();
    }

    @Override
    public void updatePopupLayout() {
        Window window = getWindow();
        if (window != null) {
            applyPopupDesign(getWindow().getDecorView().findViewById(android.R.id.content));
            int[] size = PopupSizer.computeDialogSize(getContext(), window);
            int targetWidth = dp(size[0]);
            // Example with a width of 300 units and a height ratio of 1.1: maxHeight is dp(330),
            // and clampedHeight is the smaller of that and dp(size[1]); the title gets min(dp(60),
            // max(dp(48), clampedHeight / 3)).
            int maxHeight = dp(getPopupHeightRatio() * (float) size[0]);
            int clampedHeight = Math.min(maxHeight, dp(size[1]));
            PopupWindowLayout.setSize(window, targetWidth, clampedHeight);
            int desiredTitleHeight = Math.min(dp(getPopupHeaderHeightRatio() * (float) size[0]),
                    Math.max(dp(48.0f), clampedHeight / 3));
            View titleView = findViewById(Util.getResourceId("login_layout_title", "id"));
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            // Only assigning on change matters because setLayoutParams requests a layout, which
            // would fire the global layout listener and call back here in a loop.
            if (layoutParams.height != desiredTitleHeight) {
                layoutParams.height = desiredTitleHeight;
                titleView.setLayoutParams(layoutParams);
            }
            // Relayout the content only when the popup width changes
            if (contentWidth != targetWidth) {
                contentWidth = targetWidth;
                // Lets the body fill the uncapped height below the title, even when the window
                // itself was clamped shorter.
                findViewById(Util.getResourceId("jzyx_account_popup_body", "id")).setMinimumHeight(maxHeight - desiredTitleHeight);
                layoutPopupContent(size[0]);
            }
        }
    }

    /**
     * Called with the popup width in design units, not pixels, each time the pixel width changes.
     */
    public abstract void layoutPopupContent(int unit);

    /**
     * The frame is 87.5% of the unit width and centered; for example unit 300, topUnit 0.1 and
     * heightFraction 0.2 give width dp(262.5), top margin dp(30) and height dp(60).
     */
    public final void setPopupFrame(String id, int unit, float topUnit, float heightFraction) {
        setPopupFrameHeight(id, unit, topUnit, dp(unit * heightFraction));
    }

    public final void setPopupControlFrame(String id, int unit, float topUnit) {
        setPopupFrameHeight(id, unit, topUnit, dp(PopupSizer.CONTROL_HEIGHT));
    }

    private void setPopupFrameHeight(String id, int unit, float topUnit, int frameHeight) {
        View view = findViewById(Util.getResourceId(id, "id"));
        // New RelativeLayout params replace the view's old ones, so the parent must be a
        // RelativeLayout and any earlier rules are dropped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp(unit * 0.875f), frameHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = dp(unit * topUnit);
        view.setLayoutParams(layoutParams);
    }

    public final void setPopupButtonFrame(String id, int unit, float topUnit) {
        setPopupControlFrame(id, unit, topUnit);
        View view = findViewById(Util.getResourceId(id, "id"));
        GradientDrawable button = AppUtil.getButtonDrawable();
        // Half the height set by setPopupControlFrame just above gives the button a pill shape.
        button.setCornerRadius(view.getLayoutParams().height * 0.5f);
        view.setBackground(button);
    }

    /**
     * Converts design units to pixels through PopupDesign for this context and window.
     */
    private int dp(float value) {
        return PopupDesign.dp(getContext(), getWindow(), value);
    }

    public abstract float getPopupHeightRatio();

    public float getPopupHeaderHeightRatio() {
        return 0.2f;
    }
}
