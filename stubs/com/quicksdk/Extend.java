// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// routes extension calls to the channel's IExtendAdapter, taken from the channel's AdapterFactory loaded by name.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.IExtendAdapter;

public class Extend {
	private static final String TAG = "quicksdk.Extend";
	private static final String FACTORY_CLASS = "com.quicksdk.apiadapter.jizhigame.AdapterFactory";
	private static final Extend instance = new Extend();

	private IExtendAdapter extendAdapter;

	public static Extend getInstance() {
		return instance;
	}

	private synchronized IExtendAdapter adapter() {
		if (extendAdapter == null) {
			try {
				IAdapterFactory factory = (IAdapterFactory) Class.forName(FACTORY_CLASS).getDeclaredConstructor().newInstance();
				extendAdapter = factory.adtExtend();
			} catch (Exception e) {
				Log.e(TAG, "cannot load " + FACTORY_CLASS, e);
			}
		}
		return extendAdapter;
	}

	public String callFunction(Activity activity, int funcType) {
		IExtendAdapter a = adapter();
		return a == null ? null : a.callFunction(activity, funcType);
	}

	public void callFunctionWithParams(Activity activity, int funcType, Object... params) {
		IExtendAdapter a = adapter();
		if (a != null) {
			a.callFunctionWithParams(activity, funcType, params);
		}
	}

	public boolean isFunctionSupported(int funcType) {
		IExtendAdapter a = adapter();
		return a != null && a.isFunctionSupported(funcType);
	}

	public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBack, Object... params) {
		IExtendAdapter a = adapter();
		if (a != null) {
			a.callFunctionWithParamsCallBack(activity, funcType, callBack, params);
		}
	}
}
