/*
 * Builds an account picker: an input row inflated from a layout resource, above a scroll area of
 * remembered account names whose rows are generated in code. setItems copies the list and rebuilds
 * the rows. expand and collapse show or hide the scroll area, reshape the rounded background and
 * report the change through Listener. A row tap collapses and reports the choice, while its delete
 * button only reports a delete request. Sizes come from dp(), which scales by the design unit when
 * one is set and by screen density otherwise.
 */
package com.zensatra.sdk.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class AccountDropdownView extends LinearLayout {

    public interface Listener {
        void onAccountSelected(String accountName);
        void onDeleteRequested(String accountName);
        void onExpandedChanged(boolean expanded);
    }

    private final View inputRow;
    private final EditText accountInput;
    private final ImageButton dropdownButton;
    private final ScrollView historyScroll;
    private final LinearLayout historyRows;
    /**
     * Names shown in the history rows, in the order given to setItems; the view keeps its own
     * copy.
     */
    private final List<String> accounts = new ArrayList<>();

    private Listener listener;
    private boolean expanded;
    /**
     * Pixel height of the input row and of each history row; 0 only until the constructor's first
     * setControlHeight, at least 1 afterwards.
     */
    private int rowHeight;
    private float designUnit;

    /**
     * Rounds to the nearest pixel, e.g. 44 at density 3 gives 132, and 0.5 at density 0.75 gives
     * 0.
     */
    private int dp(float dp) {
        return Math.round(dp * unit());
    }
    /**
     * Rebuilds every row from accounts, so it must run after any change to the list, the row
     * height or the unit. Each row is a divider stacked over a weighted content strip, so the
     * divider takes part of rowHeight rather than adding to it.
     */
    private void rebuildRows() {
        historyRows.removeAllViews();
        for (final String account : accounts) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(VERTICAL);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

            View divider = new View(getContext());
            divider.setBackgroundColor(Color.parseColor("#E8EBEF"));

            LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)));
            dividerParams.setMargins(dp(18), 0, dp(18), 0);
            row.addView(divider, dividerParams);

            LinearLayout content = new LinearLayout(getContext());
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setPadding(dp(18), 0, dp(6), 0);

            TextView accountText = new TextView(getContext());
            accountText.setText(account);
            accountText.setTextColor(Color.parseColor("#595959"));
            // Sized in raw pixels so the text follows the design unit rather than the user's font
            // scale.
            accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f * unit());
            accountText.setSingleLine(true);
            accountText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            accountText.setGravity(Gravity.CENTER_VERTICAL);
            accountText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapsing first means the listener gets onExpandedChanged(false) before
                    // onAccountSelected.
                    collapse();
                    if (listener != null) { listener.onAccountSelected(account); }
                }
            });
            content.addView(accountText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

            ImageButton deleteButton = new ImageButton(getContext());
            deleteButton.setId(Util.getResourceId("jzyx_account_dropdown_delete", "id"));
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setPadding(0, 0, 0, 0);
            deleteButton.setImageResource(Util.getResourceId("jzyx_spinner_select_del", "drawable"));
            deleteButton.setImageDrawable(PopupDesign.drawable(deleteButton.getDrawable(), PopupDesign.resources(getContext(), unit())));
            deleteButton.setScaleType(ImageView.ScaleType.CENTER);
            deleteButton.setContentDescription(Util.getText("jzyx_account_dropdown_delete") + " " + account);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) { listener.onDeleteRequested(account); }
                }
            });
            content.addView(deleteButton, new LayoutParams(dp(44), LayoutParams.MATCH_PARENT));
            row.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

            historyRows.addView(row);
        }

        // At most two rows are visible at once; e.g. five accounts at a row height of 132 px give
        // a 264 px scroll area with the rest reached by scrolling, and no accounts give height 0.
        int visibleRows = Math.min(2, accounts.size());
        historyScroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, visibleRows * rowHeight));
    }

    private float unit() {
        return designUnit > 0f ? designUnit : getResources().getDisplayMetrics().density;
    }

    private void updateBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FCFDFE"));
        background.setStroke(Math.max(1, dp(0.8f)), Color.parseColor("#D8DCE2"));
        // Half the row height rounds the collapsed control into a pill; expanded, the radius drops
        // to a third (66 versus 44 px for 132 px rows).
        background.setCornerRadius(expanded ? rowHeight / 3f : rowHeight / 2f);
        setBackground(background);
    }

    public AccountDropdownView(Context context) {
        this(context, null);
    }
    public AccountDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClipToOutline(true);
        inflate(context, Util.getResourceId("jzyx_account_dropdown_content", "layout"), this);
        inputRow = findViewById(Util.getResourceId("jzyx_account_dropdown_input_row", "id"));
        accountInput = findViewById(Util.getResourceId("jzyx_select_account_input", "id"));
        dropdownButton = findViewById(Util.getResourceId("jzyx_select_account_dropdown", "id"));
        historyScroll = findViewById(Util.getResourceId("jzyx_account_dropdown_scroll", "id"));
        historyRows = findViewById(Util.getResourceId("jzyx_account_dropdown_rows", "id"));
        // While a finger is down in the history, the parent is asked not to intercept touches, so
        // a scrolling container around this view does not take over the drag. The request is
        // lifted on up or cancel, and returning false lets the ScrollView still handle the event.
        historyScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // rowHeight starts at 0, so this call always gets past the early return and builds the
        // input row and background; designUnit is not set yet, so density is used.
        setControlHeight(dp(44));
    }

    public void collapse() {
        if (!expanded) { return; }
        expanded = false;
        historyScroll.setVisibility(GONE);
        updateBackground();
        if (listener != null) { listener.onExpandedChanged(false); }
    }

    public void expand() {
        if (expanded || accounts.isEmpty()) { return; }
        expanded = true;
        historyScroll.setVisibility(VISIBLE);
        historyScroll.scrollTo(0, 0);
        // Moves this view to the end of its parent's child order so the opened list is drawn over
        // its siblings.
        bringToFront();
        updateBackground();
        if (listener != null) { listener.onExpandedChanged(true); }
    }

    public EditText getAccountInput() { return accountInput; }
    public ImageButton getDropdownButton() { return dropdownButton; }
    public boolean isDropdownShowing() { return expanded; }

    @Override
    public void onDetachedFromWindow() {
        collapse();
        super.onDetachedFromWindow();
    }

    public void setControlHeight(int height) {
        if (height == rowHeight) { return; }

        rowHeight = Math.max(1, height);
        inputRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        rebuildRows();
        updateBackground();
    }

    public void setDesignUnit(float unit) {
        if (Float.compare(designUnit, unit) == 0) { return; }
        designUnit = unit;
        setControlHeight(dp(44));
        // Repeated because setControlHeight returns early when the new unit gives the same pixel
        // height, yet text size, padding and divider thickness still depend on the unit.
        rebuildRows();
        updateBackground();
    }

    public void setItems(List<String> items) {
        accounts.clear();
        accounts.addAll(items);
        rebuildRows();
        // Closes an open list that has just become empty; with items it keeps its state and shows
        // the rebuilt rows.
        if (accounts.isEmpty()) { collapse(); }
    }

    public void setListener(Listener listener) { this.listener = listener; }
}
