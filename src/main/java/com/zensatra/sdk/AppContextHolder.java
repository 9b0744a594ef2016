package com.zensatra.sdk;

import android.content.Context;

import com.zensatra.sdk.core.SdkUi;

/**
 * Gives the application context the SDK already knows; null before any host is bound.
 */
public class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return SdkUi.applicationContext(null);
    }
}
