/*
 * Scales popup layouts to a fixed design grid. One design unit is the pixel width of a 336-unit
 * card sized from the window's shorter side, and dp, sp and unit convert design values into pixels
 * with it. resources builds a Resources whose density equals that unit and whose font scale is 1,
 * and drawable re-creates drawables against it. Content records every View under a root once, as
 * ViewMetrics holding the original pixel sizes. Its apply method rescales them all from those
 * originals whenever the unit changes, so repeated calls never compound. Window bounds and density
 * come from PopupWindowLayout.
 */
package com.zensatra.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatra.sdk.PopupSizer;
import com.zensatra.sdk.lib.RoundImageView;
import com.zensatra.sdk.spinner.AccountDropdownView;
import com.zensatra.sdk.spinner.ActivityAccountDropdownView;

import java.util.ArrayList;
import java.util.List;

/**
 * 为弹窗内容提供稳定的 dp 度量，脱离系统字体缩放。
 */
public final class PopupDesign {

    /** 卡片设计基准宽度。 */
    public static final int CARD_WIDTH = 336;

    /** 设计稿基准屏幕宽度，单位 dp。 */
    public static final int SCREEN_WIDTH = 360;

    /**
     * 根据窗口当前尺寸换算设计稿像素。
     */
    public static int dp(Context context, Window window, float value) {
        // Rounds to whole pixels: with a unit of 3.0, a design value of 10.5 gives 31.5, which
        // rounds to 32.
        return Math.round(value * unit(context, window));
    }

    /**
     * 根据窗口当前尺寸换算设计稿字号。
     */
    public static float sp(Context context, Window window, float value) {
        // Left unrounded because text sizes accept fractional pixels; the factor comes only from
        // the window, with no font-scale term.
        return value * unit(context, window);
    }

    /**
     * 每个设计单位对应的像素数，卡片宽度受屏幕短边、400dp 和可用宽度共同限制。
     */
    public static float unit(Context context, Window window) {
        float density = PopupWindowLayout.displayDensity(context, window);
        Rect bounds = PopupWindowLayout.availableBounds(context, window);
        // The card width starts as 336/360 of the window's shorter side in pixels; for a 1080 px
        // short side that is round(1080 * 336 / 360) = 1008.
        int width = Math.round(PopupWindowLayout.designWidth(context, window) * CARD_WIDTH / (float) SCREEN_WIDTH);
        // It is then capped at 400 dp and at the available width minus 24 dp. At density 3 with
        // 1080 px available, the caps are 1200 and 1008, so 1008 stands.
        width = Math.min(width, Math.min(Math.round(400f * density), bounds.width() - Math.round(24f * density)));
        // The floor of 1 keeps the unit positive when the available width is tiny or negative;
        // 1008 / 336 gives 3.0 pixels per design unit.
        return Math.max(1, width) / (float) CARD_WIDTH;
    }

    /**
     * Returns Resources whose density equals the given design unit, so dp-based values and
     * drawables resolve in design units. A unit of 3.0 gives round(3.0 * 160) = 480 dpi. The font
     * scale is fixed at 1 and the smallest width at 360 dp. The context's configuration is copied
     * first, so its own Resources keep their settings.
     */
    public static Resources resources(Context context, float width) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1f;
        // The floor of 1 keeps densityDpi valid when the width rounds to zero.
        configuration.densityDpi = Math.max(1, Math.round(width * DisplayMetrics.DENSITY_DEFAULT));
        configuration.smallestScreenWidthDp = SCREEN_WIDTH;
        return context.createConfigurationContext(configuration).getResources();
    }

    /**
     * Builds a new drawable from the source's constant state, inflated against the given resources
     * so density-dependent sizes follow the design unit. mutate keeps the copy's state apart from
     * other drawables that share the same constant state. A null source, or one with no constant
     * state to copy from, is returned unchanged.
     */
    public static Drawable drawable(Drawable source, Resources resources) {
        if (source == null || source.getConstantState() == null) {
            return source;
        }
        Drawable copy = source.getConstantState().newDrawable(resources).mutate();
        // Copying state, level and layout direction keeps the pressed or checked look, level-based
        // images and right-to-left mirroring the same as on the source.
        copy.setState(source.getState());
        copy.setLevel(source.getLevel());
        copy.setLayoutDirection(source.getLayoutDirection());
        return copy;
    }

    /**
     * 记录弹窗 View 树的基准度量，并按窗口尺寸整体缩放。
     */
    public static final class Content {

        private final View root;

        /**
         * Density of the root's own resources; apply divides the design unit by it to get the
         * factor applied to the recorded pixel sizes.
         */
        private final float density;

        /**
         * One entry per recorded View in depth-first order, root first.
         */
        private final List<ViewMetrics> metrics = new ArrayList<>();

        /**
         * Starts at -1 so the first apply always runs, because unit always returns a positive
         * value.
         */
        private float appliedUnit = -1f;

        /**
         * Metrics are recorded here, once, so the tree must already have its layout params; Views
         * added afterwards are never scaled.
         */
        public Content(View root) {
            this.root = root;
            density = root.getResources().getDisplayMetrics().density;
            collect(root);
        }

        /**
         * Records the view itself and then its children. The children of the view whose id is
         * jzyx_account_dropdown_rows are not recorded, so that view is scaled but its contents are
         * not.
         */
        private void collect(View view) {
            metrics.add(new ViewMetrics(view));
            if (view.getId() != Util.getResourceId("jzyx_account_dropdown_rows", "id")
                    && view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int index = 0; index < group.getChildCount(); index++) {
                    collect(group.getChildAt(index));
                }
            }
        }

        /**
         * Recomputes the unit for the window and returns early when it matches the last one, so
         * calling this on every layout pass costs little.
         */
        public void apply(Window window) {
            float unit = PopupDesign.unit(root.getContext(), window);
            if (Float.compare(appliedUnit, unit) == 0) {
                return;
            }
            appliedUnit = unit;
            Resources resources = PopupDesign.resources(root.getContext(), unit);
            // The factor converts from the recorded density to the design unit: at density 3 with
            // a unit of 2.5 the factor is about 0.833, so a 48 px margin becomes 40 px.
            float scale = unit / density;
            for (ViewMetrics item : metrics) {
                item.scaleTo(scale, resources);
            }
            // A second pass handles special views after every view has its scaled layout, padding
            // and drawables. The corner radius is 24 design units, and the control height is
            // PopupSizer.CONTROL_HEIGHT design units.
            for (ViewMetrics item : metrics) {
                View view = item.target;
                if (view instanceof RoundImageView) {
                    RoundImageView imageView = (RoundImageView) view;
                    imageView.setCornerRadiusPx(24f * unit);
                } else if (view instanceof AccountDropdownView) {
                    ((AccountDropdownView) view).setDesignUnit(unit);
                } else if (view instanceof ActivityAccountDropdownView) {
                    ((ActivityAccountDropdownView) view).setControlHeight(Math.round(PopupSizer.CONTROL_HEIGHT * unit));
                }
            }
        }
    }

    /**
     * 单个弹窗 View 的基准尺寸、外观对象和当前应用的缩放结果。
     */
    public static final class ViewMetrics {

        public final View target;

        /**
         * Positive sizes are multiplied when scaling; MATCH_PARENT, WRAP_CONTENT and zero are
         * written back unchanged.
         */
        public final int layoutWidth;

        public final int layoutHeight;

        public final int leftMargin;

        public final int topMargin;

        public final int rightMargin;

        public final int bottomMargin;

        public final int marginStart;

        public final int marginEnd;

        public final int minWidth;

        public final int minHeight;

        public final int paddingStart;

        public final int paddingTop;

        public final int paddingEnd;

        public final int paddingBottom;

        /**
         * In pixels, as returned by getTextSize.
         */
        public final float textSize;

        public final float lineSpacingExtra;

        public final float lineSpacingMultiplier;

        public final int drawablePadding;

        public final Drawable[] compoundDrawables;

        /**
         * The drawable that copies are made from; it is replaced when other code sets a different
         * drawable on the view.
         */
        public Drawable background;

        public Drawable imageDrawable;

        public Drawable buttonDrawable;

        /**
         * The copy scaleTo last set on the view. It is compared by identity to detect replacement
         * by other code.
         */
        public Drawable appliedBackground;

        public Drawable appliedImageDrawable;

        public Drawable appliedButtonDrawable;

        public Drawable[] appliedCompoundDrawables;

        /**
         * Captures values once from the View as it currently stands. Without layout params, the
         * width is recorded as MATCH_PARENT and the height as WRAP_CONTENT, but scaleTo only
         * writes sizes back when the view has params.
         */
        public ViewMetrics(View target) {
            this.target = target;
            ViewGroup.LayoutParams params = target.getLayoutParams();
            layoutWidth = params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT;
            layoutHeight = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            minWidth = target.getMinimumWidth();
            minHeight = target.getMinimumHeight();
            paddingStart = target.getPaddingStart();
            paddingTop = target.getPaddingTop();
            paddingEnd = target.getPaddingEnd();
            paddingBottom = target.getPaddingBottom();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                leftMargin = margins.leftMargin;
                topMargin = margins.topMargin;
                rightMargin = margins.rightMargin;
                bottomMargin = margins.bottomMargin;
                marginStart = margins.getMarginStart();
                marginEnd = margins.getMarginEnd();
            } else {
                // Non-margin params have no margins, so all six are recorded as zero.
                leftMargin = 0;
                topMargin = 0;
                rightMargin = 0;
                bottomMargin = 0;
                marginStart = 0;
                marginEnd = 0;
            }

            TextView textView = target instanceof TextView ? (TextView) target : null;
            // Views that are not TextViews get neutral values: size 0, extra spacing 0, multiplier
            // 1, no compound drawables.
            textSize = textView != null ? textView.getTextSize() : 0f;
            lineSpacingExtra = textView != null ? textView.getLineSpacingExtra() : 0f;
            lineSpacingMultiplier = textView != null ? textView.getLineSpacingMultiplier() : 1f;
            drawablePadding = textView != null ? textView.getCompoundDrawablePadding() : 0;
            compoundDrawables = textView != null ? textView.getCompoundDrawablesRelative() : null;
            background = target.getBackground();
            imageDrawable = target instanceof ImageView ? ((ImageView) target).getDrawable() : null;
            buttonDrawable = target instanceof CompoundButton
                    ? ((CompoundButton) target).getButtonDrawable()
                    : null;
            // The applied drawables start equal to the sources, so the first scaleTo does not
            // mistake them for replacements.
            appliedBackground = background;
            appliedImageDrawable = imageDrawable;
            appliedButtonDrawable = buttonDrawable;
            // Cloned so that updating compoundDrawables in place does not also change the applied
            // array.
            appliedCompoundDrawables = compoundDrawables != null ? compoundDrawables.clone() : null;
        }

        /**
         * Sets every size from the recorded originals times scale, so calling it repeatedly with
         * different scales never accumulates rounding. Each drawable is re-created from its source
         * with resources. A drawable that other code has set since the last call is first adopted
         * as the new source.
         */
        public void scaleTo(float scale, Resources resources) {
            ViewGroup.LayoutParams params = target.getLayoutParams();
            if (params != null) {
                params.width = layoutWidth > 0 ? Math.round(layoutWidth * scale) : layoutWidth;
                params.height = layoutHeight > 0 ? Math.round(layoutHeight * scale) : layoutHeight;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                    margins.leftMargin = Math.round(leftMargin * scale);
                    margins.topMargin = Math.round(topMargin * scale);
                    margins.rightMargin = Math.round(rightMargin * scale);
                    margins.bottomMargin = Math.round(bottomMargin * scale);
                    margins.setMarginStart(Math.round(marginStart * scale));
                    margins.setMarginEnd(Math.round(marginEnd * scale));
                }
                // Reassigning the params makes the view lay out again with the changed sizes.
                target.setLayoutParams(params);
            }

            // If the view no longer holds the copy set last time, its current background becomes
            // the source, so an external change survives rescaling.
            if (target.getBackground() != appliedBackground) {
                background = target.getBackground();
            }
            appliedBackground = drawable(background, resources);
            target.setBackground(appliedBackground);

            if (target instanceof ImageView) {
                ImageView imageView = (ImageView) target;
                // Same identity test as the background, applied to the image drawable.
                if (imageView.getDrawable() != appliedImageDrawable) {
                    imageDrawable = imageView.getDrawable();
                }
                appliedImageDrawable = drawable(imageDrawable, resources);
                imageView.setImageDrawable(appliedImageDrawable);
            }
            if (target instanceof CompoundButton) {
                CompoundButton button = (CompoundButton) target;
                // Same identity test, applied to the check or radio button drawable.
                if (button.getButtonDrawable() != appliedButtonDrawable) {
                    buttonDrawable = button.getButtonDrawable();
                }
                appliedButtonDrawable = drawable(buttonDrawable, resources);
                button.setButtonDrawable(appliedButtonDrawable);
            }

            target.setMinimumWidth(Math.round(minWidth * scale));
            target.setMinimumHeight(Math.round(minHeight * scale));
            // Relative padding, so start and end swap sides correctly in right-to-left layouts.
            target.setPaddingRelative(Math.round(paddingStart * scale),
                    Math.round(paddingTop * scale),
                    Math.round(paddingEnd * scale),
                    Math.round(paddingBottom * scale));

            if (target instanceof TextView) {
                TextView textView = (TextView) target;
                // The pixel unit keeps the resources' font scale out of the size.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
                // Only the extra spacing is scaled; the multiplier is already proportional to the
                // text size.
                textView.setLineSpacing(lineSpacingExtra * scale, lineSpacingMultiplier);
                textView.setCompoundDrawablePadding(Math.round(drawablePadding * scale));
                // Start, top, end, bottom order; as with the background, a drawable other code set
                // since the last apply becomes the new source. The arrays are non-null here because
                // they were read from this same TextView.
                Drawable[] current = textView.getCompoundDrawablesRelative();
                for (int i = 0; i < 4; i++) {
                    if (current[i] != appliedCompoundDrawables[i]) compoundDrawables[i] = current[i];
                    appliedCompoundDrawables[i] = drawable(compoundDrawables[i], resources);
                }
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(appliedCompoundDrawables[0],
                        appliedCompoundDrawables[1], appliedCompoundDrawables[2], appliedCompoundDrawables[3]);
            }
        }
    }

    private PopupDesign() {}
}
