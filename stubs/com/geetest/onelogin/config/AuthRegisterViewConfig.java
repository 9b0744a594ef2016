// Stand-in for the Geetest OneLogin SDK, which no registry serves: a host view the auth page adds,
// into its title bar (root view id 1) or else into its body.
package com.geetest.onelogin.config;

import android.view.View;

public class AuthRegisterViewConfig {
	public static final int ROOT_VIEW_TITLE_BAR = 1;

	private View view;
	private int rootViewId;

	public View getView() {
		return view;
	}

	public int getRootViewId() {
		return rootViewId;
	}

	public static class Builder {
		private final AuthRegisterViewConfig config = new AuthRegisterViewConfig();

		public Builder setView(View view) {
			config.view = view;
			return this;
		}

		public Builder setRootViewId(int rootViewId) {
			config.rootViewId = rootViewId;
			return this;
		}

		public AuthRegisterViewConfig build() {
			return config;
		}
	}
}
