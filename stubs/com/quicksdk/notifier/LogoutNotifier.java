// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// the game's logout result listener.
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
