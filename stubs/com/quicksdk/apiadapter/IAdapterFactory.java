// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// a channel's factory handing out its adapters.
package com.quicksdk.apiadapter;

public interface IAdapterFactory {
	IActivityAdapter adtActivity();

	IUserAdapter adtUser();

	IPayAdapter adtPay();

	ISdkAdapter adtSdk();

	IExtendAdapter adtExtend();
}
