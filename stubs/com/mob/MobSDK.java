// Stand-in for MobSDK (MobTech), which no registry serves: keeps the user's privacy-policy answer, which
// ShareSDK needs before it shares, and finds the application context without an init call.
package com.mob;

import android.content.Context;

public class MobSDK {
	private static volatile boolean policyGranted;

	/** Records whether the user agreed; callback (may be null) is not used by this stand-in. */
	public static void submitPolicyGrantResult(boolean granted, Object callback) {
		policyGranted = granted;
	}

	public static boolean isPolicyGranted() {
		return policyGranted;
	}

	public static Context getContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
