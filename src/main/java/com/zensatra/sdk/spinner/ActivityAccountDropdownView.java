/*
 * Builds an account input row whose saved-account list appears in a separate, non-focusable
 * PopupWindow anchored just below this view, so the two backgrounds join into one shape when open.
 * The constructor inflates the layout, pulls the scroll list out of this view and makes it the
 * popup's content. expand() sizes the list with updateHistoryHeight, shows the popup at
 * popupPosition and starts a 50 ms refresh loop that keeps it sized and placed. collapse() and any
 * popup dismissal both end in finishCollapse, which stops the loop and reports the change.
 * rowHeight, set through setControlHeight, drives row height, every scaled size and the corner
 * radii.
 */
package com.zensatra.sdk.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zensatra.sdk.common.JZAccountStore;
import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号下拉视图。
 * 输入行属于本 View，历史账号列表从本 View 移出，由独立 PopupWindow 显示在输入行正下方，
 * 展开时两者的背景上下拼接成一个整体。
 */
public class ActivityAccountDropdownView extends LinearLayout {

    /**
     * 回调。
     */
    public interface Listener {

        /**
         * 展开/收起状态变化。
         */
        void onExpandedChanged(boolean expanded);

        /**
         * 选中历史项。
         */
        void onAccountSelected(String account);

        /**
         * 请求删除某个历史项（由外层确认弹窗）。
         */
        void onDeleteRequested(String account);
    }

    private final View inputRow;
    /**
     * Hosts historyScroll outside this view's hierarchy; dismissal by any path runs finishCollapse
     * through the listener set in the constructor.
     */
    private final PopupWindow historyPopup;
    private final EditText accountInput;
    private final ImageButton dropdownButton;
    private final ScrollView historyScroll;
    private final LinearLayout historyRows;
    /**
     * Own copy of the list last passed to setItems; rows and list height are derived from it.
     */
    private final List<String> accounts = new ArrayList<String>();
    private Listener listener;
    private boolean expanded;
    /**
     * Zero until the constructor calls setControlHeight, then at least 1; unit() and the list
     * height math scale with it.
     */
    private int rowHeight;
    /**
     * Last coordinates passed to the popup, compared in updateHistoryHeight so update() runs only
     * when something moved.
     */
    private int popupX;
    private int popupY;
    /**
     * True while updatePopupGeometry is queued, so updatePopupPosition never queues it twice.
     */
    private boolean popupUpdatePosted;

    private final Runnable updatePopupGeometry = new Runnable() {
        @Override
        public void run() {
            // Cleared first so the updatePopupPosition call below can queue the next run; while
            // expanded this repeats every 50 ms until finishCollapse removes the callback.
            popupUpdatePosted = false;
            if (expanded) {
                updateHistoryHeight();
                updatePopupPosition();
            }
        }
    };

    public ActivityAccountDropdownView(Context context) {
        this(context, null);
    }

    public ActivityAccountDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClipToOutline(true);

        LayoutInflater.from(context).inflate(Util.getResourceId("jzyx_activity_account_dropdown_content", "layout"), this, true);
        inputRow = findViewById(Util.getResourceId("jzyx_account_dropdown_input_row", "id"));
        accountInput = findViewById(Util.getResourceId("jzyx_select_account_input", "id"));
        dropdownButton = findViewById(Util.getResourceId("jzyx_select_account_dropdown", "id"));
        historyScroll = findViewById(Util.getResourceId("jzyx_account_dropdown_scroll", "id"));
        historyRows = findViewById(Util.getResourceId("jzyx_account_dropdown_rows", "id"));

        // 列表从本 View 中移出，改由不抢焦点、不弹输入法的独立 PopupWindow 承载。
        historyScroll.setNestedScrollingEnabled(false);
        // Detached so the list takes no space in this vertical layout; it is shown only through
        // historyPopup.
        removeView(historyScroll);
        historyScroll.setClipToOutline(true);
        historyPopup = new PopupWindow(context);
        historyPopup.setContentView(historyScroll);
        // A transparent background leaves the visible box and border to the drawable
        // updateBackground puts on historyScroll.
        historyPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable and not needing the input method, so the account EditText keeps focus and
        // the keyboard state is left alone while the list is open.
        historyPopup.setFocusable(false);
        historyPopup.setOutsideTouchable(false);
        historyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        historyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With screen layout on API 29+, popupPosition returns screen coordinates to match;
            // older versions use window coordinates.
            Api29.useScreenCoordinates(historyPopup);
        }
        historyPopup.setAttachedInDecor(false);
        historyPopup.setAnimationStyle(0);
        historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finishCollapse();
            }
        });

        // rowHeight is still 0 here, so dp(44) resolves through the dp_44 dimension resource
        // before rowHeight is first set.
        setControlHeight(dp(44));
    }

    /**
     * 仅在 API 29 及以上可用的 PopupWindow 调用。
     */
    public static final class Api29 {

        private Api29() {
        }

        public static void useScreenCoordinates(PopupWindow popup) {
            popup.setIsLaidOutInScreen(true);
        }
    }

    /**
     * 账号输入框。
     */
    public EditText getAccountInput() {
        return accountInput;
    }

    /**
     * 下拉三角按钮。
     */
    public ImageButton getDropdownButton() {
        return dropdownButton;
    }

    public ScrollView getHistoryScroll() {
        return historyScroll;
    }

    @Override
    public void onDetachedFromWindow() {
        // Collapsing first dismisses the popup and removes the queued refresh before this view
        // loses its window.
        collapse();
        super.onDetachedFromWindow();
    }

    /**
     * 当前是否展开。
     */
    public boolean isDropdownShowing() {
        return expanded;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 展开时尺寸变化需重新计算列表高度与弹出位置。
        if (expanded) {
            updateHistoryHeight();
        }
    }

    /**
     * 设置输入行高度，同时作为列表行高与尺寸缩放基准。
     */
    public void setControlHeight(int height) {
        // Clamped to 1 so unit() and the row math never work with a zero row height; rows are
        // rebuilt only on an actual change, but the background is always redrawn.
        int value = Math.max(1, height);
        if (value != rowHeight) {
            rowHeight = value;
            inputRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
            rebuildRows();
        }
        updateBackground();
    }

    public void setItems(List<String> accounts) {
        // The caller's list is copied, so later changes to it reach the rows only through another
        // setItems call.
        this.accounts.clear();
        this.accounts.addAll(accounts);
        rebuildRows();
        // An empty list leaves nothing to show, so an open popup is closed.
        if (this.accounts.isEmpty()) {
            collapse();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 收起下拉列表。
     */
    public void collapse() {
        // When the popup is showing, dismiss() reaches finishCollapse through the dismiss
        // listener; the direct call covers the case where it is not, and the expanded check inside
        // makes a second call do nothing.
        historyPopup.dismiss();
        finishCollapse();
    }

    /**
     * 展开下拉列表。
     */
    public void expand() {
        // Needs a window token and a measured width because the popup is shown against this view
        // and takes its width.
        if (expanded || accounts.isEmpty() || getWindowToken() == null || getWidth() <= 0) {
            return;
        }
        // The height can come out 0, for example when there is no room below the view, and then
        // nothing is shown.
        updateHistoryHeight();
        // 列表高度为 0 时不显示空白浮层。
        if (historyScroll.getLayoutParams().height <= 0) {
            return;
        }
        // expanded is set before updateBackground so the split, expanded shapes are drawn.
        expanded = true;
        historyScroll.setVisibility(VISIBLE);
        historyScroll.scrollTo(0, 0);
        updateBackground();
        int[] position = popupPosition();
        historyPopup.setWidth(getWidth());
        // The popup is sized from the computed list height rather than by measuring its content.
        historyPopup.setHeight(historyScroll.getLayoutParams().height);
        historyPopup.showAtLocation(this, Gravity.TOP | Gravity.LEFT, position[0], position[1]);
        popupX = position[0];
        popupY = position[1];
        // Starts the 50 ms refresh loop that tracks later moves or size changes of this view.
        updatePopupPosition();
        if (listener != null) {
            listener.onExpandedChanged(true);
        }
    }

    /**
     * Acts only on a real expanded-to-collapsed change, so the listener hears once even when both
     * collapse() and the dismiss listener call it.
     */
    private void finishCollapse() {
        if (expanded) {
            expanded = false;
            removeCallbacks(updatePopupGeometry);
            popupUpdatePosted = false;
            historyScroll.setVisibility(GONE);
            updateBackground();
            if (listener != null) {
                listener.onExpandedChanged(false);
            }
        }
    }

    private void rebuildRows() {
        // Each account gets a fixed-height row: a top divider, then a clickable area with
        // login-type icon, name and delete button.
        historyRows.removeAllViews();
        for (final String account : accounts) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(VERTICAL);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

            View divider = new View(getContext());
            divider.setBackgroundColor(Color.parseColor("#E8EBEF"));
            // Kept at least 1 pixel so a small row height does not round the divider away.
            LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)));
            dividerParams.setMargins(dp(18), 0, dp(18), 0);
            row.addView(divider, dividerParams);

            LinearLayout content = new LinearLayout(getContext());
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setPadding(dp(18), 0, dp(6), 0);

            ImageView iconView = new ImageView(getContext());
            iconView.setImageDrawable(accountIcon(account));
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
            iconParams.setMarginEnd(dp(12));
            content.addView(iconView, iconParams);

            TextView textView = new TextView(getContext());
            textView.setText(account);
            textView.setTextColor(Color.parseColor("#595959"));
            // Text size scales with row height: 16 px at the 44 base, 32 px when rowHeight is 88.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * unit());
            textView.setSingleLine(true);
            // Middle ellipsis keeps both the start and end of a long account visible.
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list closes before the listener hears of the choice; the delete button
                    // below does not close it.
                    collapse();
                    if (listener != null) {
                        listener.onAccountSelected(account);
                    }
                }
            });
            content.addView(textView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

            ImageButton deleteButton = new ImageButton(getContext());
            // Every row's delete button gets this same id.
            deleteButton.setId(Util.getResourceId("jzyx_account_dropdown_delete", "id"));
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setPadding(0, 0, 0, 0);
            deleteButton.setImageResource(Util.getResourceId("jzyx_spinner_select_del", "drawable"));
            deleteButton.setImageDrawable(PopupDesign.drawable(deleteButton.getDrawable(), PopupDesign.resources(getContext(), unit())));
            deleteButton.setScaleType(ImageView.ScaleType.CENTER);
            // The accessibility label appends the account name to the localized delete text so
            // rows can be told apart.
            deleteButton.setContentDescription(Util.getText("jzyx_account_dropdown_delete") + " " + account);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteRequested(account);
                    }
                }
            });
            content.addView(deleteButton, new LayoutParams(dp(44), LayoutParams.MATCH_PARENT));
            row.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            historyRows.addView(row);
        }
        // Row count may have changed, so list height and any showing popup are recomputed.
        updateHistoryHeight();
    }

    private Drawable accountIcon(String account) {
        // Without a store the type stays empty and only the account text decides the icon.
        String loginType = "";
        JZAccountStore store = new JZAccountStore(getContext());
        if (store.getStore() != null) {
            loginType = store.getLoginType(account);
        }
        String iconName = "jzyx_select_tip_common";
        // The wx check runs first, so an account containing both "wx@" and "qq@" gets the wx icon;
        // anything else falls back to the common icon.
        if ("wx".equals(loginType) || "weixin".equals(loginType) || account.contains("wx@")) {
            iconName = "jzyx_select_tip_wx";
        } else if ("qq".equals(loginType) || account.contains("qq@")) {
            iconName = "jzyx_select_tip_qq";
        }
        return Util.getDrawable(getContext(), Util.getResourceId(iconName, "drawable"));
    }

    // 尺寸按行高相对基准 44 的比例缩放。
    private int dp(float value) {
        // With rowHeight 66, unit() is 1.5, so dp(18) is 27 and dp(0.5f) rounds 0.75 up to 1.
        return Math.round(value * unit());
    }

    private float unit() {
        // Before rowHeight is set, falls back to the dp_44 dimension, so one unit equals one
        // density-independent pixel.
        float base = rowHeight > 0 ? rowHeight : getResources().getDimension(Util.getResourceId("dp_44", "dimen"));
        return base / 44f;
    }

    // 收起时整体为全圆角（半行高）；展开时输入行上角、列表下角为 1/3 行高，
    // 两者在分界处互相重叠一个边框宽度。
    private void updateBackground() {
        // Radii arrays are x/y pairs for top-left, top-right, bottom-right, bottom-left; at
        // rowHeight 44 the collapsed radius is 22 and the expanded one about 14.7.
        GradientDrawable inputBackground = new GradientDrawable();
        inputBackground.setColor(Color.parseColor("#FCFDFE"));
        int borderWidth = Math.max(1, dp(0.8f));
        inputBackground.setStroke(borderWidth, Color.parseColor("#D8DCE2"));
        if (expanded) {
            float inputTopRadius = rowHeight / 3f;
            int chinOverlap = -borderWidth; // 向外延伸一个边框宽度，压掉分界处的横线
            inputBackground.setCornerRadii(new float[]{
                    inputTopRadius, inputTopRadius, inputTopRadius, inputTopRadius,
                    0, 0, 0, 0
            });
            setBackground(new InsetDrawable(inputBackground, 0, 0, 0, chinOverlap));
            GradientDrawable historyBackground = new GradientDrawable();
            historyBackground.setColor(Color.parseColor("#FCFDFE"));
            historyBackground.setStroke(borderWidth, Color.parseColor("#D8DCE2"));
            float historyRadius = inputTopRadius;
            historyBackground.setCornerRadii(new float[]{
                    0, 0, 0, 0,
                    historyRadius, historyRadius, historyRadius, historyRadius
            });
            historyScroll.setBackground(new InsetDrawable(historyBackground, 0, chinOverlap, 0, 0));
            historyScroll.setPadding(0, 0, 0, 0);
        } else {
            float fullRadius = rowHeight / 2f;
            inputBackground.setCornerRadii(new float[]{
                    fullRadius, fullRadius, fullRadius, fullRadius,
                    fullRadius, fullRadius, fullRadius, fullRadius
            });
            setBackground(inputBackground);
        }
        // Padding is reset after setBackground because a background drawable can supply its own
        // padding to the view.
        setPadding(0, 0, 0, 0);
    }

    // 列表最多显示 4.5 行；下方可见空间不足时截到能容下的 (n + 0.5) 行（至少半行），
    // 且不超过可用空间。popup 显示中则同步其尺寸与位置。
    private void updateHistoryHeight() {
        // Example at rowHeight 44 with 6 accounts: cap is min(264, 198) = 198. If 150 px remain
        // below, floor(150/44 - 0.5) = 2 gives 2.5 rows = 110, which is used; if only 10 px
        // remain, the half-row minimum gives 22 and the min with available gives 10; 0 px gives 0.
        final int maxFullRows = 4;
        int visibleHeight = Math.min(accounts.size() * rowHeight, Math.round((maxFullRows + 0.5f) * rowHeight));

        if (getWindowToken() != null && getHeight() > 0) {
            Rect visibleFrame = new Rect();
            getWindowVisibleDisplayFrame(visibleFrame);
            int[] columnPosition = new int[2];
            getLocationOnScreen(columnPosition);
            // Space from this view's bottom edge to the bottom of the visible window frame, never
            // negative.
            int available = Math.max(0, visibleFrame.bottom - columnPosition[1] - getHeight());
            if (visibleHeight > available) {
                visibleHeight = Math.min(visibleHeight, Math.min(available, Math.round(Math.max(0.5f, (float) Math.floor(available / (float) rowHeight - 0.5f) + 0.5f) * rowHeight)));
            }
        }
        // Layout params are reassigned only on change, avoiding needless layout passes.
        if (historyScroll.getLayoutParams().height != visibleHeight) {
            ViewGroup.LayoutParams params = historyScroll.getLayoutParams();
            params.height = visibleHeight;
            historyScroll.setLayoutParams(params);
        }
        if (historyPopup.isShowing()) {
            if (visibleHeight <= 0) {
                // No room left below, so the list is closed rather than shown as an empty popup.
                collapse();
            } else {
                int[] position = popupPosition();
                // update() runs only when position, width or height differ from what the popup
                // already has.
                if (popupX != position[0] || popupY != position[1]
                        || historyPopup.getWidth() != getWidth() || historyPopup.getHeight() != visibleHeight) {
                    historyPopup.update(position[0], position[1], getWidth(), visibleHeight);
                    popupX = position[0];
                    popupY = position[1];
                }
            }
        }
    }

    private void updatePopupPosition() {
        if (expanded && !popupUpdatePosted) {
            // Queues one geometry refresh 50 ms later; its run() re-queues it while expanded.
            popupUpdatePosted = true;
            postDelayed(updatePopupGeometry, 50);
        }
    }

    private int[] popupPosition() {
        int[] location = new int[2];
        // Matches the popup's coordinate space: screen coordinates when setIsLaidOutInScreen was
        // applied on API 29+, window coordinates otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            getLocationInWindow(location);
        } else {
            getLocationOnScreen(location);
        }
        // Offset by this view's height so the popup's top edge lines up with the view's bottom
        // edge.
        location[1] += getHeight();
        return location;
    }
}
