// Stand-in for the Geetest OneLogin SDK, which no registry serves: the answer the host gives when the
// auth page asks for privacy consent (the user tapped login with the box unticked).
package com.geetest.onelogin.listener;

public interface OneLoginAuthCallback {
	/** true: the user agreed, the page ticks the box and goes on with the login; false: nothing happens. */
	void onOLAuthCallback(boolean agreed);
}
