/*
 * Computes popup sizes in design units, with the height capped by the space available on screen.
 * measureAvailableUnits divides the available bounds by PopupDesign's unit size, and both size
 * methods keep 24 units free vertically, never returning less than 1.
 */
package com.zensatra.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.view.Window;

import com.zensatra.sdk.utils.PopupDesign;
import com.zensatra.sdk.utils.PopupWindowLayout;

public final class PopupSizer {
    public static final float ASPECT_RATIO = 0.86f;
    public static final int CONTROL_HEIGHT = 44;

    public static int[] computeDefaultSize(Context context) {
        return computeDialogSize(context, null);
    }

    public static int[] measureDefaultUnits(Context context) {
        return computeCompactSize(context, null);
    }

    public static int scaleDimension(int value) {
        // Rounds 85% of the value, so 100 gives 85.
        return Math.round(value * 0.85f);
    }

    // Width and height in design units, height limited by the available space
    public static int[] computeDialogSize(Context context, Window window) {
        int[] size = new int[2];
        size[0] = PopupDesign.CARD_WIDTH;
        int[] availableUnits = measureAvailableUnits(context, window);
        // The height cap follows the 0.86 aspect ratio; a width of 300 would give round(348.84) =
        // 349.
        int maxHeight = Math.round(PopupDesign.CARD_WIDTH / ASPECT_RATIO);
        // Example: with 300 units available, the height is min(349, 276) = 276; on a tiny screen
        // it bottoms out at 1.
        size[1] = Math.max(1, Math.min(maxHeight, availableUnits[1] - 24));
        return size;
    }

    public static int[] computeCompactSize(Context context, Window window) {
        int[] availableUnits = measureAvailableUnits(context, window);
        int width = 320;
        int height = 230;
        return new int[]{width, Math.max(1, Math.min(height, availableUnits[1] - 24))};
    }

    public static int[] measureAvailableUnits(Context context, Window window) {
        int[] units = new int[2];
        float unit = PopupDesign.unit(context, window);
        Rect bounds = PopupWindowLayout.availableBounds(context, window);
        // Flooring keeps the unit count within the real bounds, and the max with 1 avoids a zero
        // size.
        units[0] = Math.max(1, (int) Math.floor(bounds.width() / unit));
        units[1] = Math.max(1, (int) Math.floor(bounds.height() / unit));
        return units;
    }
}
