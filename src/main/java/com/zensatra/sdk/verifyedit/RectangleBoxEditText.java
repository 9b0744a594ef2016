/*
 * A verification-code input that turns off the platform cursor and text drawing and paints its
 * own: a row of rounded boxes with one character centered in each, and a blinking vertical cursor
 * line. onMeasure splits the width into equal box widths after subtracting the gaps. onDraw,
 * onTouchEvent and the cursor all place slots with that width plus the gap. Focus changes start
 * and stop a main-thread runnable that toggles cursor visibility every 500 ms, and detaching
 * removes it. setLoginAppearance switches to a filled style with its own colors, corner radius,
 * stroke widths and gap.
 */
package com.zensatra.sdk.verifyedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.utils.DensityUtils;
import com.zensatra.sdk.utils.Util;

public class RectangleBoxEditText extends EditText {
    private Paint boxStrokePaint;
    private int mWidth;
    private int mHeight;
    private Paint numberPaint;
    private int boxStrokeColor = Color.GRAY;
    private int boxNumber = 4;
    private Paint cursorPaint;
    private static final int CURSOR_BLINK_DELAY = 500;
    private int averageBoxWidth;
    private Paint.FontMetricsInt fm;
    private String smsCode = "";
    private Rect smsRect = new Rect();
    private boolean isCursorVisible = false;
    private boolean hasFocus = false;
    private final Handler cursorHandler = new Handler(Looper.getMainLooper());
    /**
     * Toggles the cursor and redraws, then reschedules itself only while the view is focused, so
     * the chain stops once focus is lost.
     */
    private final Runnable cursorRunnable = new Runnable() {
        @Override
        public void run() {
            isCursorVisible = !isCursorVisible;
            invalidate();
            if (hasFocus) {
                cursorHandler.postDelayed(this, CURSOR_BLINK_DELAY);
            }
        }
    };
    private Paint boxBackgroundPaint;
    private int boxBackgroundColor = Color.WHITE;
    /**
     * Read from the SDK singleton's context while the field is initialized, so that context has to
     * be set before any instance is constructed.
     */
    private int numberTextColor = JZYXSDK.getInstance().context.getColor(Util.getResourceId("jzyx_new_gray", "color"));
    /**
     * Scale factor multiplied into the corner radius, gap and stroke widths of the filled style;
     * it stays zero until setLoginAppearance sets it.
     */
    private float loginUnit;
    private boolean filledBoxes;
    private float cornerRadiusDp = 4f;
    private int boxPadding; // 自定义间距（px）

    public RectangleBoxEditText(Context context) {
        this(context, null);
    }

    /**
     * Called from the three-argument constructor after boxStrokeColor is assigned, so the stroke
     * paint picks up the resource color. Turning off the built-in cursor, movement, long-click and
     * selection keeps only the custom drawing visible.
     */
    private void init() {
        boxStrokePaint = new Paint();
        boxStrokePaint.setAntiAlias(true);
        boxStrokePaint.setColor(boxStrokeColor);
        boxStrokePaint.setStyle(Paint.Style.STROKE);
        boxStrokePaint.setStrokeWidth(2);

        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
        numberPaint.setColor(numberTextColor);
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setTextSize(getTextSize());
        numberPaint.setTextAlign(Paint.Align.CENTER);

        boxBackgroundPaint = new Paint();
        boxBackgroundPaint.setAntiAlias(true);
        boxBackgroundPaint.setColor(boxBackgroundColor);
        boxBackgroundPaint.setStyle(Paint.Style.FILL);

        fm = numberPaint.getFontMetricsInt();
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(numberTextColor);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setStrokeWidth(DensityUtils.dip2px(getContext(), 1f));
        setCursorVisible(false);
        setMovementMethod(null);
        setLongClickable(false);
        setTextIsSelectable(false);
    }

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public int getBoxNumber() {
        return boxNumber;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cursorHandler.removeCallbacks(cursorRunnable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the EditText's own text is never drawn; only the boxes,
        // the characters and the cursor below appear.
        smsCode = getText().toString();
        for (int i = 0; i < boxNumber; i++) {
            // Box i starts at i times (width plus gap). For example, with width 100 and gap 20,
            // box 1 spans 120 to 220.
            int left = averageBoxWidth * i + boxPadding * i;
            int right = averageBoxWidth * (i + 1) + boxPadding * i;
            int bottom = mHeight;

            // The filled style colors each outline by whether its box already holds a character.
            // The rectangle is inset by half the stroke so the outline stays inside the box. The
            // background is painted before the outline so the outline sits on top.
            if (filledBoxes) {
                int stroke = i < smsCode.length()
                        ? Color.rgb(160, 182, 234)
                        : Color.rgb(216, 220, 226);
                boxStrokePaint.setColor(stroke);

                float strokeWidth = boxStrokePaint.getStrokeWidth();
                float half = strokeWidth / 2f;
                float cornerPx = cornerRadiusDp * loginUnit;

                float l = left + half;
                float t = 0 + half;
                float r = right - half;
                float b = bottom - half;

                canvas.drawRoundRect(l, t, r, b, cornerPx, cornerPx, boxBackgroundPaint);
                canvas.drawRoundRect(l, t, r, b, cornerPx, cornerPx, boxStrokePaint);
            } else {
                // The outline-only style starts at y=5 and uses fixed 4dp corners.
                canvas.drawRoundRect(
                        left, 5, right, bottom,
                        DensityUtils.dip2px(getContext(), 4f),
                        DensityUtils.dip2px(getContext(), 4f),
                        boxStrokePaint);
            }
        }

        // The text size is re-read every frame so later setTextSize calls take effect.
        numberPaint.setTextSize(getTextSize());
        fm = numberPaint.getFontMetricsInt();
        if (!TextUtils.isEmpty(smsCode)) {
            for (int i = 0; i < smsCode.length(); i++) {
                numberPaint.getTextBounds(smsCode, i, i + 1, smsRect);
                float centerX = averageBoxWidth * i + averageBoxWidth / 2.0f + boxPadding * i;
                // The filled style centers the glyph between ascent and descent. For example,
                // height 100, ascent -30 and descent 8 give (100 + 30 - 8) / 2 = 61.
                float baseY = filledBoxes
                        ? (mHeight - fm.ascent - fm.descent) / 2.0f
                        : (mHeight / 2.0f - fm.descent + (fm.bottom - fm.top) / 2.0f);
                canvas.drawText(smsCode, i, i + 1, centerX, baseY, numberPaint);
            }
        }
        // With every box full the selection equals boxNumber, so no cursor is drawn. For example,
        // four boxes holding four characters give index 4.
        int cursorIndex = getSelectionStart();
        if (hasFocus && isCursorVisible && cursorIndex >= 0 && cursorIndex < boxNumber) {
            float cursorX = (averageBoxWidth / 2.0f) + cursorIndex * averageBoxWidth + boxPadding * cursorIndex;
            float startY = mHeight * 0.25f;
            float endY = mHeight * 0.75f;
            canvas.drawLine(cursorX, startY, cursorX, endY, cursorPaint);
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        this.hasFocus = focused;
        // Pending runs are removed first so that only one blink chain exists at a time.
        cursorHandler.removeCallbacks(cursorRunnable);
        if (focused) {
            // Puts the caret after the last character so the cursor shows in the next empty box.
            setSelection(getText().length());
            cursorHandler.post(cursorRunnable);
        } else {
            isCursorVisible = false;
            invalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        if (mWidth > 0 && boxNumber > 0) {
            // For example, width 460, gap 20 and four boxes give (460 - 60) / 4 = 100. Integer
            // division drops any remainder, and a zero width keeps the previous value.
            averageBoxWidth = (mWidth - boxPadding * (boxNumber - 1)) / boxNumber;
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        invalidate();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        smsCode = text.toString();
        invalidate();
    }

    /**
     * ACTION_DOWN is consumed here to focus the view, open the keyboard and move the caret to the
     * tapped box.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            showSoftInput();
            float x = event.getX();
            // x divided by the slot width picks the box: with slot 120, x = 250 gives box 2. The
            // index is clamped to the last box and then to the text length, so with text "1" a tap
            // on box 2 puts the caret at 1. Before the first measure the slot is 0 and the default
            // handling runs.
            int slot = averageBoxWidth + boxPadding;
            if (slot <= 0) return super.onTouchEvent(event);
            int targetIndex = (int) (x / slot);
            targetIndex = Math.max(0, Math.min(targetIndex, boxNumber - 1));
            int finalIndex = Math.min(targetIndex, getText().length());
            setSelection(finalIndex);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Box widths follow only at the next measure pass, because averageBoxWidth is computed in
     * onMeasure.
     */
    public void setBoxNumber(int boxNumber) {
        this.boxNumber = boxNumber;
    }

    public void setLoginAppearance(float gapDp) {
        // Uses the display density as the unit, so gapDp is in dp.
        setLoginAppearance(gapDp, getResources().getDisplayMetrics().density);
    }

    public void setLoginAppearance(float gapDp, float loginUnit) {
        this.loginUnit = loginUnit;
        this.filledBoxes = true;
        this.cornerRadiusDp = 14f;
        // For example, 12dp at density 3 gives 36px. requestLayout makes onMeasure recompute the
        // box width with the new gap.
        this.boxPadding = Math.round(gapDp * loginUnit);
        boxBackgroundPaint.setColor(Color.rgb(248, 250, 252));
        boxStrokePaint.setColor(Color.rgb(216, 220, 226));
        boxStrokePaint.setStrokeWidth(Math.max(1f, 0.8f * loginUnit));
        cursorPaint.setStrokeWidth(Math.max(1f, 1.0f * loginUnit));
        numberPaint.setColor(Color.rgb(0x35, 0x35, 0x35));
        cursorPaint.setColor(Color.rgb(0xA8, 0xB8, 0xF0));
        requestLayout();
        invalidate();
    }

    public RectangleBoxEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleBoxEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.boxNumber = 4;
        this.boxStrokeColor = JZYXSDK.getInstance().context.getColor(Util.getResourceId("jzyx_cap_box", "color"));
        // Default gap of 20dp, converted to pixels with the SDK context.
        this.boxPadding = DensityUtils.dip2px(JZYXSDK.getInstance().context, 20.0f);
        init();
    }
}
