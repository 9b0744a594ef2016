package com.zensatra.sdk.core;

/**
 * Result callback of the SDK's public calls (init, login, logout, pay, bind).
 */
public interface OnResultListener {
	void onResult(Constants action, String message);
}
