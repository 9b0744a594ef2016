package com.zensatra.sdk.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main looper, shared by the SDK to deliver work to the UI thread.
 */
public final class MainHandler extends Handler {

	private static volatile MainHandler instance;

	private MainHandler() {
		super(Looper.getMainLooper());
	}

	public static MainHandler getInstance() {
		if (instance == null) {
			synchronized (MainHandler.class) {
				if (instance == null) {
					instance = new MainHandler();
				}
			}
		}
		return instance;
	}
}
