// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// the game's init result listener.
package com.quicksdk.notifier;

public interface InitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
