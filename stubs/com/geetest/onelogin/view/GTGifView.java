// Stand-in for the Geetest OneLogin SDK, which no registry serves: a gif background view (this stand-in never creates one).
package com.geetest.onelogin.view;

import android.content.Context;
import android.view.View;

public class GTGifView extends View {
	public GTGifView(Context context) {
		super(context);
	}
}
