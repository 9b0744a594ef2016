// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// a channel's extension calls, keyed by function number.
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.BaseCallBack;

public interface IExtendAdapter {
	boolean isFunctionSupported(int funcType);

	void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBack, Object... params);

	String callFunction(Activity activity, int funcType);

	void callFunctionWithParams(Activity activity, int funcType, Object... params);
}
