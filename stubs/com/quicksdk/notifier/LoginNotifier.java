// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// the game's login result listener.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
	void onSuccess(UserInfo userInfo);

	void onCancel();

	void onFailed(String message, String trace);
}
