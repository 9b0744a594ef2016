// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// error reports from the channel adapters; this stand-in logs them.
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {
	private static final String TAG = "quicksdk.ExCollector";

	public static void reportError(Throwable e, ExNode node) {
		Log.e(TAG, "error at " + node, e);
	}
}
