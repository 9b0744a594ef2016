/*
 * Supplies default placement for toast styles: centered gravity, zero margins and zero x/y
 * offsets. Subclasses only have to implement createView, and they can still override any of these
 * getters.
 */
package com.zensatra.sdk.utils.toast.style;

import android.view.Gravity;
import android.view.View;

import com.zensatra.sdk.utils.toast.config.IToastStyle;

public abstract class BaseToastStyle<V extends View> implements IToastStyle<V> {
    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public float getHorizontalMargin() {
        return 0;
    }

    @Override
    public float getVerticalMargin() {
        return 0;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }
}
