// Stand-in for the Qiyu (七鱼) customer-service SDK, which no registry serves: button backgrounds in the
// host's theme colour.
package com.qiyukf.unicorn.customization;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableHelper {
	/** Rounded, in the colour; darker while pressed, faded while disabled. */
	public static Drawable createButtonBackground(int color) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {-android.R.attr.state_enabled}, rounded(Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color))));
		states.addState(new int[] {android.R.attr.state_pressed}, rounded(Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5)));
		states.addState(new int[0], rounded(color));
		return states;
	}

	private static GradientDrawable rounded(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(12f);
		return drawable;
	}
}
