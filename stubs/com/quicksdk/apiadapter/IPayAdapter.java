// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// a channel's payment calls.
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public interface IPayAdapter {
	void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo);

	void pay(Activity activity, String orderID, String userId, OrderInfo orderInfo, GameRoleInfo roleInfo);
}
