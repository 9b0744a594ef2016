// Stand-in for the Geetest OneLogin SDK, which no registry serves: asked by the auth page for consent
// when the login button is tapped with the privacy box unticked.
package com.geetest.onelogin.listener;

import android.content.Context;

public interface OneLoginAuthListener {
	void onOLAuthListener(Context context, OneLoginAuthCallback callback);
}
