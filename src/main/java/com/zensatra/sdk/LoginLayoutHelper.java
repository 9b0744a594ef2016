/*
 * Restyles a login screen shown in a Window into a popup card sized by a scale factor. The
 * constructor registers the helper as a global-layout listener, and each layout pass looks for the
 * login root view; screens with the web background layout are left alone. When the root view, the
 * available bounds or the scale differ from the stored ones, it applies a PopupDesign.Content and
 * runs layoutLoginViews. That method wraps the main layout in a ScrollView, scales text and
 * controls, spreads spare height across top margins and sizes the window. Passes where nothing
 * changed only refresh the checkbox's enlarged touch area, and release detaches the listener.
 */
package com.zensatra.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;
import com.zensatra.sdk.utils.Util;

public final class LoginLayoutHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Window window;
    public final View decorView;
    /**
     * Root view from the last re-layout, compared by identity to spot a new login screen; null
     * until the first pass finds one.
     */
    public View loginRootView;
    public PopupDesign.Content content;
    /**
     * Bounds from the last re-layout; null at first, so the first pass's equals check fails and
     * forces a layout.
     */
    public Rect lastBounds;
    /**
     * Starts at 0, so every scaled() result is 0 until the first re-layout stores the real unit.
     */
    public float scale;

    /**
     * Attaches the listener at once; it stays on the decor view's observer until release is
     * called.
     */
    public LoginLayoutHelper(Window window) {
        this.window = window;
        decorView = window.getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Runs on every layout pass of the window, so its checks must stay cheap and must tolerate the
     * login views not being inflated yet.
     */
    @Override
    public void onGlobalLayout() {
        int rootId = getIdRes("gt_one_login_root_layout");
        View rootL =  window.findViewById(rootId);
        if (rootL == null) {
            return;
        }

        int webId = getIdRes("gt_one_login_web_bg_layout");
        View webRoot =  window.findViewById(webId);
        // A screen that has the web background layout is not restyled.
        if (webRoot != null) {
            return;
        }

        Context ctx = rootL.getContext();
        Rect availableBounds = PopupWindowLayout.availableBounds(ctx,  window);
        float unitScale = PopupDesign.unit(ctx,  window);

        // Re-layout only when the root view, the bounds or the scale changed
        if( loginRootView != rootL || !availableBounds.equals(lastBounds) ||  Float.compare(scale, unitScale) != 0) {

            // Content is rebuilt only for a new root view; a change in bounds or scale alone
            // reuses the existing Content.
            if (loginRootView != rootL) {
                loginRootView = rootL;
                content = new PopupDesign.Content(rootL);
            }

            // Stored before laying out because layoutLoginViews and scaled() read lastBounds and
            // scale.
            lastBounds = availableBounds;
            scale = unitScale;
            content.apply(window);
            layoutLoginViews();
        }
        else {
            // Nothing changed, so the views already have their positions and the checkbox tap area
            // can be recomputed from them.
            applyTouchDelegate();
        }
    }

    /**
     * Widens the checkbox's tap target inside the main layout. It skips when any of the five views
     * is missing, or when the checkbox has width 0 because it has not been laid out yet.
     * loginRootView is set by onGlobalLayout before either path reaches here.
     */
    public final void applyTouchDelegate() {
        ViewGroup container = (ViewGroup) loginRootView.findViewById(getIdRes("gt_one_login_main_layout"));
        View check = loginRootView.findViewById(getIdRes("gt_one_login_check"));
        View privacyBottom = loginRootView.findViewById(getIdRes("gt_one_login_privacy_ll"));
        View privacyTop = loginRootView.findViewById(getIdRes("gt_one_login_param_tv"));
        View submit = loginRootView.findViewById(getIdRes("gt_one_login_submit_layout"));
        if (container == null || check == null || privacyBottom == null || privacyTop == null || submit == null || check.getWidth() == 0) {
            return;
        }

        Rect checkBounds = new Rect();
        check.getDrawingRect(checkBounds);
        // Both rects are converted into container coordinates, because the TouchDelegate bounds
        // are read in the container's frame.
        container.offsetDescendantRectToMyCoords(check, checkBounds);

        Rect topBounds = new Rect();
        privacyTop.getDrawingRect(topBounds);
        container.offsetDescendantRectToMyCoords(privacyTop, topBounds);

        // If the checkbox sits left of the privacy text, the area runs from the container's left
        // edge to the text's left edge; otherwise it runs from the text's right edge to the
        // container's right edge.
        if (checkBounds.centerX() < topBounds.centerX()) {
            checkBounds.left = 0;
            checkBounds.right = topBounds.left;
        } else {
            checkBounds.left = topBounds.right;
            checkBounds.right = container.getWidth();
        }

        // At scale 2 the padding is 56 px, so before clamping the area spans from 56 px above the
        // checkbox centre to 56 px below it.
        int padding = scaled(28.0F);
        int centerY = checkBounds.centerY();
        // The top is kept at or below the submit layout's bottom, so the area does not reach up
        // over the submit button.
        int top = Math.max(submit.getBottom(), centerY - padding);
        // The bottom extends at least to the privacy row's bottom but never past the container's
        // height.
        int bottom = Math.min(container.getHeight(), Math.max(privacyBottom.getBottom(), centerY + padding));
        checkBounds.top = top;
        checkBounds.bottom = bottom;

        // A container holds a single TouchDelegate, so each call replaces the previous one.
        TouchDelegate delegate = new TouchDelegate(checkBounds, check);
        container.setTouchDelegate(delegate);
    }

    /**
     * Adds the delta to the current margin without scaling; callers pass pixel values. The cast
     * requires the child to have RelativeLayout params.
     */
    public final void shiftTopMargin(View child, int deltaDp) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
        lp.topMargin = lp.topMargin + deltaDp;
        child.setLayoutParams(lp);
    }

    public static int getIdRes(String name) {
        return Util.getResourceId(name, "id");
    }

    /**
     * Lays the login views out as a card whose width is CARD_WIDTH scaled. It returns without
     * changes if any of the thirteen expected views is missing. It reads scale and lastBounds,
     * which onGlobalLayout stores just before calling it.
     */
    public final void layoutLoginViews() {
        RelativeLayout secondRootLayout = (RelativeLayout) loginRootView.findViewById(getIdRes("gt_one_login_second_root_layout"));
        View navL = loginRootView.findViewById(getIdRes("gt_one_login_nav_layout"));
        View mainL = (RelativeLayout) loginRootView.findViewById(getIdRes("gt_one_login_main_layout"));
        TextView tvNumber = (TextView) loginRootView.findViewById(getIdRes("gt_one_login_number_tv"));
        TextView tvLogin = (TextView) loginRootView.findViewById(getIdRes("gt_one_login_login_tv"));
        TextView tvSwitch = (TextView) loginRootView.findViewById(getIdRes("gt_one_login_switch_tv"));
        TextView tvSubmit = (TextView) loginRootView.findViewById(getIdRes("gt_one_login_submit_tv"));
        TextView tvParam = (TextView) loginRootView.findViewById(getIdRes("gt_one_login_param_tv"));
        View switchLayout = loginRootView.findViewById(getIdRes("gt_one_login_switch_layout"));
        View submitLayout = loginRootView.findViewById(getIdRes("gt_one_login_submit_layout"));
        LinearLayout privacyLayout = (LinearLayout) loginRootView.findViewById(getIdRes("gt_one_login_privacy_ll"));
        View checkWrapper = loginRootView.findViewById(getIdRes("gt_one_login_check_wrapper"));
        CheckBox checkView = (CheckBox) loginRootView.findViewById(getIdRes("gt_one_login_check"));
        if (secondRootLayout == null || navL == null || mainL == null || tvNumber == null || tvLogin == null
                || tvSwitch == null || tvSubmit == null || tvParam == null || switchLayout == null
                || submitLayout == null || privacyLayout == null || checkWrapper == null || checkView == null) {
            return;
        }

        // Clears the window background and the decor padding, so the window's size comes only from
        // the setSize call at the end.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        decorView.setPadding(0, 0, 0, 0);

        ViewParent parent =  mainL.getParent();

        // The wrap happens once; on later passes mainL's parent is already the ScrollView, so it
        // is not wrapped again.
        if (!(parent instanceof ScrollView)) {
            ViewGroup parentGroup = (ViewGroup) parent;

            parentGroup.removeView(mainL);
            ScrollView scrollView = new ScrollView(mainL.getContext());
            scrollView.setFillViewport(true);
            scrollView.setVerticalScrollBarEnabled(false);
            // FrameLayout params are used because ScrollView is a FrameLayout subclass.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            scrollView.addView(mainL, lp);

            // The ScrollView fills the second root layout below the nav bar, so content taller
            // than the window can scroll.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            rl.addRule(RelativeLayout.BELOW,navL.getId());

            secondRootLayout.addView(scrollView, rl);
        }

        // Nav bar height of 49 units, 98 px at scale 2.
        int unit = scaled(49.0F);
        navL.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, unit));

        View logoLayout = loginRootView.findViewById(getIdRes("login_layout_title"));

        // The logo is optional. When present, its parent becomes a centred 130 by 36 unit box and
        // the logo fills that box.
        if (logoLayout != null) {
            View logoWrap = (View) logoLayout.getParent();
            int logoW = Math.round(scale*130);
            int logoH = Math.round(scale*36);
            RelativeLayout.LayoutParams logoWrapLp = new RelativeLayout.LayoutParams(logoW, logoH);
            logoWrapLp.addRule(RelativeLayout.CENTER_IN_PARENT);

            logoWrap.setLayoutParams(logoWrapLp);

            logoLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
//             这里强制设置icon的高度为父布局的高度
            View logoIconV = logoLayout.findViewById(getIdRes("jzyx_one_login_icon"));
            if (logoIconV != null) {
                ViewGroup.LayoutParams existingLp = logoIconV.getLayoutParams();
                existingLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                logoIconV.setLayoutParams(existingLp);
            }
        }

        mainL.setPadding(scaled(22.0F), scaled(10.0F), scaled(22.0F), scaled(22.0F));
        // FrameLayout params again, because mainL now sits inside the ScrollView.
        mainL.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Sizes are multiplied by scale and set in px, so 25 at scale 2 gives 50 px.
        setTextScaled(tvNumber, 25, true);
        setTextScaled(tvLogin, 9, true);
        setTextScaled(tvSwitch, 16, true);
        setTextScaled(tvSubmit, 16, true);
        setTextScaled(tvParam, 13, false);
        tvNumber.setGravity(Gravity.CENTER);
        tvLogin.setGravity(Gravity.CENTER);
        tvSubmit.setGravity(Gravity.CENTER);
        tvParam.setGravity(Gravity.START);
        // The privacy text may wrap to any number of lines, unlike the single-line labels above
        // it.
        tvParam.setMaxLines(Integer.MAX_VALUE);
        tvParam.setPaddingRelative(0, 0, 0, 0);
        tvParam.setLineSpacing(scaled(2.0F), 1.0F);

        // 普通的布局逻辑
        layoutBelow(tvNumber, null, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stacks number, login hint, switch, submit and privacy row with BELOW rules. Margins are
        // given in units and scaled by layoutBelow, while heights are already in px.
        layoutBelow(tvLogin, tvNumber, 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutBelow(switchLayout, tvLogin, 4, scaled(36.0F));
        layoutBelow(submitLayout, switchLayout, 6, scaled(PopupSizer.CONTROL_HEIGHT));
        layoutBelow(privacyLayout, submitLayout, 12, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyLayout.setGravity(Gravity.TOP);
        // Baseline alignment is off, so the checkbox wrapper and the multi-line text line up by
        // their tops as set by TOP gravity.
        privacyLayout.setBaselineAligned(false);

        // Checkbox wrapper is 16 by 20 units, with a 4-unit gap before the privacy text.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(scaled(16.0F), scaled(20.0F));
        lp1.rightMargin = scaled(4.0F);
        checkWrapper.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(scaled(16.0F), scaled(16.0F));
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        checkView.setLayoutParams(lp2);
        checkView.setCompoundDrawables(null, null, null, null);

        // The default button and compound drawables are removed, so only the scaled state
        // drawables set as foreground show.
        checkView.setButtonDrawable(null);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The checked entry must come before the empty state set, because the first matching entry
        // wins and the empty set matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked},getDrawable("jzyx_one_login_checked"));
        stateListDrawable.addState(new int[0],getDrawable("jzyx_one_login_unchecked"));

        checkView.setForeground(stateListDrawable);

        // Width 0 with weight 1 gives the text all of the row's width left after the checkbox
        // wrapper.
        tvParam.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        int popupWidth = scaled(PopupDesign.CARD_WIDTH);

        // Measures at the exact card width with unbounded height to get the content's natural
        // height before the window is sized.
        mainL.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int navBar = scaled(49.0F);
        int rootLayoutHeight = navBar + mainL.getMeasuredHeight();
        // The card is never shorter than it is wide.
        int max = Math.max(popupWidth, rootLayoutHeight);

        // The result is capped at the available height minus 24 units, but kept at least 1 px.
        // Example at scale 1 with width 300, content 250 and bounds height 700: max is 300, the
        // cap is 676, so the height is 300.
        int loginContentHeight = Math.min(max, Math.max(1, lastBounds.height() - scaled(24.0F)));

        // Spare height minus a 16-unit reserve becomes extra top margin: a quarter above the
        // number, a quarter above the switch, an eighth above the privacy row and the rest above
        // submit, so the parts always add up to shiftStep. Example: shiftStep 100 gives 25, 25, 12
        // and 38. layoutBelow has just created fresh params, so these shifts do not pile up across
        // passes.
        int remainHeightAfterContent = loginContentHeight - rootLayoutHeight;
        int shiftStep = remainHeightAfterContent - scaled(16.0F);
        if (shiftStep > 0) {
            int quarterOfShiftHeight = shiftStep / 4;
            int eighthOfShiftHeight = shiftStep / 8;
            shiftTopMargin(tvNumber, quarterOfShiftHeight);

            shiftTopMargin(switchLayout, quarterOfShiftHeight);

            shiftTopMargin(submitLayout, shiftStep - quarterOfShiftHeight - quarterOfShiftHeight - eighthOfShiftHeight);

            shiftTopMargin(privacyLayout, eighthOfShiftHeight);
        }
        // The window takes the card width and the final height computed above.
        PopupWindowLayout.setSize(window, popupWidth, loginContentHeight);
    }

    /**
     * Gives the child new full-width RelativeLayout params, replacing any earlier margins.
     * topMarginDp is scaled and rounded (4 at scale 2.5 gives 10), while heightPx is used as
     * given. A null anchor adds no BELOW rule, so the child sits at the top.
     */
    public final void layoutBelow(View child, View anchor, int topMarginDp, int heightPx) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
        if (anchor != null) {
            lp.addRule(RelativeLayout.BELOW, anchor.getId());
        }

        lp.topMargin = Math.round(topMarginDp * scale);
        child.setLayoutParams(lp);
    }

    /**
     * The isAlive check is needed because calling methods on a dead ViewTreeObserver throws
     * IllegalStateException.
     */
    public void release() {
        if (decorView.getViewTreeObserver().isAlive()) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Rounds to the nearest pixel: 28 at scale 1.5 gives 42, and 49 at 1.5 gives 73.5, which
     * rounds to 74.
     */
    public final int scaled(float f) {
        return Math.round(f *scale);
    }

    /**
     * Resolves the drawable by name in the login root's context and passes it through PopupDesign
     * with resources for the current scale. It needs loginRootView to be set.
     */
    public final Drawable getDrawable(String name) {

        Context context = loginRootView.getContext();
        int id = Util.getResourceId(name, "drawable");
        Drawable rawDrawable = context.getDrawable(id);
        return PopupDesign.drawable(rawDrawable, PopupDesign.resources(context, scale));
    }

    /**
     * Because the px unit is used, the system font-size setting does not change the final size.
     */
    public final void setTextScaled(TextView textView, int textSizeInPx, boolean singleLine) {
        float textSizeInScaled = scale*textSizeInPx;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInScaled);
        textView.setSingleLine(singleLine);
    }
}
