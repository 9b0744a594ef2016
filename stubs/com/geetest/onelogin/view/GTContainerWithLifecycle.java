// Stand-in for the Geetest OneLogin SDK, which no registry serves: a background container (this stand-in never creates one).
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.FrameLayout;

public class GTContainerWithLifecycle extends FrameLayout {
	public GTContainerWithLifecycle(Context context) {
		super(context);
	}
}
