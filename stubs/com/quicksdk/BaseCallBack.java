// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// result callback for the extension calls (Extend.callFunctionWithParamsCallBack).
package com.quicksdk;

public abstract class BaseCallBack {
	public abstract void onSuccess(Object... args);

	public abstract void onFailed(Object... args);
}
