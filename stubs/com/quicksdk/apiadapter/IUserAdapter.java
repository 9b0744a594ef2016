// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// a channel's account calls.
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public interface IUserAdapter {
	void login(Activity activity);

	void logout(Activity activity);

	void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate);

	UserInfo getUserInfo(Activity activity);
}
