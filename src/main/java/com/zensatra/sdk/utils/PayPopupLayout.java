/*
 * Sizes and styles a payment popup window. The width is the CARD_WIDTH design value scaled by
 * PopupDesign.unit, and the height is the content's natural height capped to the available area
 * less a margin. The window is made transparent, unpadded, centered and dimmed before
 * PopupWindowLayout.setSize applies the size; apply forwards to applyDesign.
 */
package com.zensatra.sdk.utils;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class PayPopupLayout {

	private PayPopupLayout() {
	}

	public static void apply(Window window, View content) {
		applyDesign(window, content);
	}

	public static void applyDesign(Window window, View content) {
		if (window == null) {
			return;
		}
		float unit = PopupDesign.unit(content.getContext(), window);


		Rect available = PopupWindowLayout.availableBounds(window.getContext(), window);

		int marginTotal = Math.round(24 * unit);

		int windowWidthPx = Math.round(PopupDesign.CARD_WIDTH * unit);
		windowWidthPx = Math.max(1, windowWidthPx);


		// For example, an available height of 800 px with unit 2 gives a 48 px margin and a height
		// cap of 752 px; the cap never drops below 1.
		int maxWindowHeight = Math.max(1, available.height() - marginTotal);


		// An exact width with an unspecified height lets the content report the height it needs at
		// that width.
		content.measure(View.MeasureSpec.makeMeasureSpec(windowWidthPx, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int measureHeight = Math.min(maxWindowHeight, Math.max(1, content.getMeasuredHeight()));

		content.setClipToOutline(true);

		// API 29+：禁用自动深色模式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			content.setForceDarkAllowed(false);
		}


		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		window.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams target = new WindowManager.LayoutParams();
		target.copyFrom(window.getAttributes());
		target.gravity = Gravity.CENTER;
		target.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		target.dimAmount = 0.65f;
		// setAttributes runs only when the dim amount or the flags differ from the current ones.
		if (window.getAttributes().dimAmount != target.dimAmount || window.getAttributes().flags != target.flags) {
			window.setAttributes(target);
		}

		PopupWindowLayout.setSize(window, windowWidthPx, measureHeight);
	}
}
