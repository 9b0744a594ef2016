// Stand-in for the Geetest OneLogin SDK, which no registry serves: a video background view (this stand-in never creates one).
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.VideoView;

public class GTVideoView extends VideoView {
	public GTVideoView(Context context) {
		super(context);
	}
}
