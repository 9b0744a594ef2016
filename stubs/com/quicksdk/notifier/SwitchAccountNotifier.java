// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// the game's switch-account result listener.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
	void onSuccess(UserInfo userInfo);

	void onCancel();

	void onFailed(String message, String trace);
}
