// Stand-in for the Geetest OneLogin SDK, which no registry serves: the spinner beside the login button, shown while the token is fetched.
package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.ImageView;

public class LoadingImageView extends ImageView {
	public LoadingImageView(Context context) {
		super(context);
	}
}
