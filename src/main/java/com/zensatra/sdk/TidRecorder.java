/*
 * Lazily builds one process-wide recorder on the application context, so the Activity passed in is
 * not kept. saveTid writes tid and key in one asynchronous edit that replaces both earlier values.
 */
package com.zensatra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last tid and its key in the private preferences file "jzyx_tid".
 */
public class TidRecorder {
    private static TidRecorder instance;
    private final SharedPreferences preferences;

    private TidRecorder(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("jzyx_tid", Context.MODE_PRIVATE);
    }

    public static synchronized TidRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new TidRecorder(context);
        }
        return instance;
    }

    public void saveTid(String tid, String key) {
        preferences.edit().putString("tid", tid).putString("key", key).apply();
    }
}
