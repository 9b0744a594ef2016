/*
 * Computes the screen rectangles a popup window may use and sizes the popup into them. Each entry
 * point looks for the Activity behind the context and treats its window as the host, falling back
 * to the popup's own window. windowBounds gives the host's full rectangle, and safeBounds removes
 * system bars, display cutouts and the keyboard. From API 30 these come from WindowMetrics and
 * WindowInsets in InsetBounds; below it they come from display metrics, the decor's position and
 * the visible display frame. setSize and fitContent write a centred size into the popup's
 * attributes, and Observation calls back whenever the available rectangle changes.
 */
package com.zensatra.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.zensatra.sdk.core.SdkUi;

/**
 * 计算弹窗应使用的显示边界，避开系统栏、刘海和键盘。
 */
public final class PopupWindowLayout {

    /**
     * 返回弹窗可用的安全边界，已扣除系统栏、刘海和键盘。
     */
    public static Rect availableBounds(Context context, Window window) {
        // Popups shown from an Activity are measured against the Activity's window, not their own.
        Activity activity = SdkUi.findActivity(context);
        Window hostWindow = activity != null ? activity.getWindow() : window;
        return safeBounds(context, hostWindow, window);
    }

    /**
     * 返回忽略键盘后的稳定布局边界；顶部和左右仍会避开系统栏与刘海。
     */
    public static Rect boundsWithoutKeyboard(Context context, Window window) {
        Activity activity = SdkUi.findActivity(context);
        Window hostWindow = activity != null ? activity.getWindow() : window;
        // From API 30 the keyboard inset is left out, so the rectangle does not shrink when the
        // keyboard opens. Below API 30 this gives the same result as availableBounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hostWindow != null) {
            return InsetBounds.insetBoundsOptionalIme(
                    hostWindow, window, windowBounds(context, hostWindow), false);
        }
        return safeBounds(context, hostWindow, window);
    }

    /**
     * 以当前窗口较短边作为固定尺寸弹窗的设计宽度。
     */
    public static int designWidth(Context context, Window window) {
        Activity activity = SdkUi.findActivity(context);
        Window hostWindow = activity != null ? activity.getWindow() : window;
        Rect bounds = windowBounds(context, hostWindow);
        // The shorter side keeps the design width the same in portrait and landscape: a 1080 x
        // 2400 window gives 1080, and the result is never below 1.
        return Math.max(1, Math.min(bounds.width(), bounds.height()));
    }

    /**
     * 按当前窗口所在显示区域取密度，取不到时回退到系统密度。
     */
    public static float displayDensity(Context context, Window window) {
        Activity activity = SdkUi.findActivity(context);
        Window hostWindow = activity != null ? activity.getWindow() : window;
        WindowManager windowManager = hostWindow != null
                ? hostWindow.getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics of the window's display. If the density there is not positive, the
            // system density is used, then 1.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            if (metrics.density > 0f) {
                return metrics.density;
            }
        }
        float density = Resources.getSystem().getDisplayMetrics().density;
        return density > 0f ? density : 1f;
    }

    /**
     * 按内容测得的高度设置窗口尺寸，宽度限制在可用区域内。
     */
    public static void fitContent(Window window, View contentView, int designWidth) {
        Rect screen = availableBounds(window.getContext(), window);
        // The content is measured at exactly the design width, clamped to the available width: a
        // 1200 px design width on 1008 px available is measured at 1008. The height may be at most
        // the available height.
        int widthSpec = Math.max(1, Math.min(designWidth, screen.width()));
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(1, screen.height()), View.MeasureSpec.AT_MOST));
        // setSize clamps again and centres the window in the available area.
        setSize(window, widthSpec, Math.max(1, contentView.getMeasuredHeight()));
    }

    private static boolean hasFixedSize(Window window) {
        WindowManager.LayoutParams attr = window.getAttributes();
        // A positive width or height means an explicit pixel size; MATCH_PARENT and WRAP_CONTENT
        // are negative and do not count.
        return attr.width > 0 || attr.height > 0;
    }

    /**
     * 把边界裁剪到窗口的可见区域；固定尺寸的非浮动窗口按系统窗口 insets 裁剪。
     */
    private static void intersectVisible(Rect bounds, Window window) {
        if (window == null) {
            return;
        }
        // Floating or freely sized windows are clipped by their visible display frame. An empty
        // frame, as before the window is shown, leaves bounds untouched, and Rect.intersect also
        // leaves them unchanged when there is no overlap.
        if (window.isFloating() || !hasFixedSize(window)) {
            Rect frame = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(frame);
            if (!frame.isEmpty()) {
                bounds.intersect(frame);
            }
            return;
        }
        // Fixed-size, non-floating windows subtract their root insets from their own window bounds
        // instead; insets are null before the decor is attached, and then no clipping happens.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        if (insets == null) {
            return;
        }
        Rect app = windowBounds(window.getContext(), window);
        // The 1 px minimum keeps right above left and bottom below top when the insets exceed the
        // window.
        int minimumSize = 1;
        bounds.intersect(new Rect(
                app.left + insets.getSystemWindowInsetLeft(),
                app.top + insets.getSystemWindowInsetTop(),
                Math.max(app.left + insets.getSystemWindowInsetLeft() + minimumSize,
                        app.right - insets.getSystemWindowInsetRight()),
                Math.max(app.top + insets.getSystemWindowInsetTop() + minimumSize,
                        app.bottom - insets.getSystemWindowInsetBottom())));
    }

    /**
     * 监听窗口布局变化，可用边界改变时执行回调；关闭后取消监听。
     */
    public static final class Observation implements AutoCloseable,
            ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        private Window window;

        private View decor;

        /**
         * The Activity window's decor, or the popup decor itself when there is no Activity. It is
         * watched as well because host layout changes can move the available area.
         */
        private View hostDecor;

        private Runnable update;

        /**
         * Null until the first refresh, so that refresh always reports.
         */
        private Rect previous;

        /**
         * Registers every listener before refreshing, so update runs once, synchronously, before
         * observe returns; anything it reads must already exist when observe is called.
         */
        private Observation(Window window, Runnable update) {
            this.window = window;
            this.update = update;
            decor = window.getDecorView();
            Activity activity = SdkUi.findActivity(window.getContext());
            hostDecor = activity != null ? activity.getWindow().getDecorView() : decor;
            decor.addOnAttachStateChangeListener(this);
            decor.getViewTreeObserver().addOnGlobalLayoutListener(this);
            decor.getViewTreeObserver().addOnPreDrawListener(this);
            if (hostDecor != decor) {
                hostDecor.getViewTreeObserver().addOnGlobalLayoutListener(this);
                hostDecor.getViewTreeObserver().addOnPreDrawListener(this);
            }
            if (activity != null) {
                // Also closes when the Activity is destroyed, even if the decor never detaches.
                SdkUi.onDestroy(activity, this::close);
            }
            refresh();
        }

        /**
         * Does nothing after close. Bounds are compared by value and update runs only on a change,
         * so the layout and pre-draw callbacks firing in the same frame cause at most one call.
         */
        private void refresh() {
            if (window == null) {
                return;
            }
            Rect next = availableBounds(window.getContext(), window);
            if (!next.equals(previous)) {
                previous = next;
                update.run();
            }
        }

        private void removeListeners(View view) {
            // Removing listeners from a dead observer throws IllegalStateException, so it is
            // skipped.
            if (view.getViewTreeObserver().isAlive()) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                view.getViewTreeObserver().removeOnPreDrawListener(this);
            }
        }

        @Override
        public void onGlobalLayout() {
            refresh();
        }

        @Override
        public boolean onPreDraw() {
            refresh();
            // Returning true lets the frame draw.
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            refresh();
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Detaching ends the observation for good; a reattached window needs a new observe
            // call.
            close();
        }

        @Override
        public void close() {
            if (window == null) {
                return;
            }
            decor.removeOnAttachStateChangeListener(this);
            removeListeners(decor);
            if (hostDecor != decor) {
                removeListeners(hostDecor);
            }
            window = null;
            decor = null;
            hostDecor = null;
            update = null;
        }
    }

    /**
     * 开始监听窗口可用边界的变化。
     */
    public static Observation observe(Window window, Runnable update) {
        return new Observation(window, update);
    }

    /**
     * 在窗口边界中扣除系统栏、刘海和键盘占用的区域。
     */
    private static Rect safeBounds(Context context, Window hostWindow, Window controlledWindow) {
        Rect bounds = windowBounds(context, hostWindow);
        // From API 30 the insets of both windows are combined. Below it, bounds are clipped by the
        // host's visible area and then by the popup's own when the two windows differ.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hostWindow != null) {
            return InsetBounds.insetBounds(hostWindow, controlledWindow, bounds);
        }
        intersectVisible(bounds, hostWindow);
        if (controlledWindow != hostWindow) {
            intersectVisible(bounds, controlledWindow);
        }
        return bounds;
    }

    /**
     * 从遮挡区域两侧选择较大的一块可用区域，大小相同时取第一块。
     */
    public static Rect selectPane(Rect bounds, Rect hole) {
        // A hole that spans the full height and lies strictly inside horizontally leaves a left
        // and a right pane, and the wider one wins. For bounds 0..2400 wide and a hole at
        // 1000..1200, the left pane is 1000 and the right 1200, so the right is chosen.
        if (hole.left > bounds.left && hole.right < bounds.right
                && hole.top <= bounds.top && hole.bottom >= bounds.bottom) {
            Rect left = new Rect(bounds.left, bounds.top, hole.left, bounds.bottom);
            Rect right = new Rect(hole.right, bounds.top, bounds.right, bounds.bottom);
            return left.width() >= right.width() ? left : right;
        }
        // The same test rotated: a hole spanning the full width gives an upper and a lower pane.
        if (hole.top > bounds.top && hole.bottom < bounds.bottom
                && hole.left <= bounds.left && hole.right >= bounds.right) {
            Rect above = new Rect(bounds.left, bounds.top, bounds.right, hole.top);
            Rect below = new Rect(bounds.left, hole.bottom, bounds.right, bounds.bottom);
            return above.height() >= below.height() ? above : below;
        }
        // Any other hole, including one touching an edge, leaves the whole bounds as a copy.
        return new Rect(bounds);
    }

    /**
     * 在可用区域内设置中心对齐的弹窗尺寸。
     */
    public static void setSize(Window window, int width, int height) {
        Context context = window.getContext();
        Activity activity = SdkUi.findActivity(context);
        Window hostWindow = activity != null ? activity.getWindow() : window;
        Rect bounds = safeBounds(context, hostWindow, window);
        Rect available = availableBounds(context, window);
        // bounds and available are computed the same way, except below API 30 when the popup has a
        // separate host; then bounds is the host's raw rectangle, so the offset moves the popup
        // onto the safe area's centre.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && hostWindow != window) {
            bounds = windowBounds(context, hostWindow);
        }
        WindowManager.LayoutParams attr = window.getAttributes();
        int x = available.centerX() - bounds.centerX();
        // With a 0,0,1080,2400 host and 0,80,1080,2250 available, centreY is 1165 against 1200, so
        // y is -35 and x is 0.
        int y = available.centerY() - bounds.centerY();
        width = Math.max(1, Math.min(width, available.width()));
        height = Math.max(1, Math.min(height, available.height()));
        // Attributes are written only when something differs, avoiding needless window updates.
        if (attr.width != width || attr.height != height || attr.x != x || attr.y != y
                || attr.gravity != Gravity.CENTER) {
            attr.width = width;
            attr.height = height;
            attr.gravity = Gravity.CENTER;
            attr.x = x;
            attr.y = y;
            window.setAttributes(attr);
        }
    }

    private PopupWindowLayout() {}

    /**
     * 两轴比例一致且不为 1 时，按该比例换算边界。
     */
    public static Rect toAppBounds(Rect windowBounds, Rect maxBounds,
            int displayWidth, int displayHeight) {
        // Scales the window bounds when the real display size differs from the maximum window
        // bounds by the same factor on both axes. Maximum bounds of 1080 x 2400 on a 1440 x 3200
        // display give 1.333 on both axes, so 0,0,1080,2400 becomes 0,0,1440,3200.
        Rect appBounds = new Rect(windowBounds);
        // Non-positive sizes would divide by zero or give meaningless factors, so the copy is
        // returned unscaled.
        if (maxBounds.width() <= 0 || maxBounds.height() <= 0
                || displayWidth <= 0 || displayHeight <= 0) {
            return appBounds;
        }
        float widthScale = (float) displayWidth / (float) maxBounds.width();
        float heightScale = (float) displayHeight / (float) maxBounds.height();
        // Factors that differ by 0.01 or more, or lie within 0.01 of 1, also leave the bounds
        // unchanged.
        if (Math.abs(widthScale - heightScale) >= 0.01f
                || Math.abs(widthScale - 1f) <= 0.01f) {
            return appBounds;
        }
        return new Rect(
                Math.round(appBounds.left * widthScale),
                Math.round(appBounds.top * heightScale),
                Math.round(appBounds.right * widthScale),
                Math.round(appBounds.bottom * heightScale));
    }

    /**
     * 返回窗口在屏幕上的边界。
     */
    private static Rect windowBounds(Context context, Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return InsetBounds.currentAppBounds(window);
        }
        DisplayMetrics metrics = windowDisplayMetrics(context, window);
        if (window != null) {
            // Below API 30, floating or fixed-size windows are taken as the whole display from the
            // origin.
            if (window.isFloating() || hasFixedSize(window)) {
                return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
            }
            View decor = window.getDecorView();
            // A decor that has been laid out gives its on-screen position and size. When it spans
            // the full display width, its height is raised to at least the display height. An
            // unmeasured decor falls through to the whole display.
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                int[] location = new int[2];
                decor.getLocationOnScreen(location);
                int width = decor.getWidth();
                int height = decor.getHeight();
                if (width == metrics.widthPixels) {
                    height = Math.max(height, metrics.heightPixels);
                }
                return new Rect(location[0], location[1], location[0] + width, location[1] + height);
            }
        }
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Uses getMetrics, not real metrics, and falls back to the system metrics when either side is
     * not positive.
     */
    private static DisplayMetrics windowDisplayMetrics(Context context, Window window) {
        WindowManager windowManager = window != null
                ? window.getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        if (metrics.widthPixels <= 0 || metrics.heightPixels <= 0) {
            metrics.setTo(Resources.getSystem().getDisplayMetrics());
        }
        return metrics;
    }

    /**
     * API 30 及以上基于 WindowMetrics 的边界计算。
     */
    public static final class InsetBounds {

        /**
         * Combines the current window bounds, the maximum window bounds and the real display size
         * through toAppBounds.
         */
        public static Rect currentAppBounds(Window window) {
            Rect windowBounds = new Rect(
                    window.getWindowManager().getCurrentWindowMetrics().getBounds());
            Rect maxBounds = window.getWindowManager().getMaximumWindowMetrics().getBounds();
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            return toAppBounds(windowBounds, maxBounds, metrics.widthPixels, metrics.heightPixels);
        }

        public static Rect insetBounds(Window hostWindow, Window controlledWindow, Rect bounds) {
            return insetBoundsOptionalIme(hostWindow, controlledWindow, bounds, true);
        }

        /**
         * For each side, takes the larger of the host window's metrics insets and the controlled
         * window's root insets, so whichever window sees a bar, cutout or keyboard wins. For
         * bounds 0,0,1080,2400, host insets top 80 and bottom 130, and a dialog with a 900 px
         * keyboard at the bottom, the result is 0,80,1080,1500. With includeIme false, keyboard
         * insets are not requested.
         */
        public static Rect insetBoundsOptionalIme(Window hostWindow, Window controlledWindow,
                Rect bounds, boolean includeIme) {
            int allIme = includeIme ? WindowInsets.Type.ime() : 0;
            int allInsetTypes = WindowInsets.Type.systemBars()
                    | WindowInsets.Type.displayCutout() | allIme;
            Insets allInsets = hostWindow.getWindowManager().getCurrentWindowMetrics()
                    .getWindowInsets().getInsets(allInsetTypes);
            int left = allInsets.left;
            int top = allInsets.top;
            int right = allInsets.right;
            int bottom = allInsets.bottom;
            WindowInsets controlledInsets = controlledWindow != null
                    ? controlledWindow.getDecorView().getRootWindowInsets() : null;
            if (controlledInsets != null) {
                Insets decorInsets = controlledInsets.getInsets(allInsetTypes);
                left = Math.max(left, decorInsets.left);
                top = Math.max(top, decorInsets.top);
                right = Math.max(right, decorInsets.right);
                bottom = Math.max(bottom, decorInsets.bottom);
            }
            // The 1 px minimum keeps the result non-empty when the insets meet or cross.
            int minimumSize = 1;
            return new Rect(
                    bounds.left + left,
                    bounds.top + top,
                    Math.max(bounds.left + left + minimumSize, bounds.right - right),
                    Math.max(bounds.top + top + minimumSize, bounds.bottom - bottom));
        }
    }
}
