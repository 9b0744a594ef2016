// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// the game's exit result listener.
package com.quicksdk.notifier;

public interface ExitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
