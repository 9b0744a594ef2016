/*
 * Reads, writes and removes strings in a second private SharedPreferences file, separate from the
 * one SpUtil uses, so the same key can hold different values in each. The file handle is opened by
 * whichever method runs first and then reused by all of them. When an overload without a Context
 * opens it, that overload passes null to SdkUi.applicationContext. It stores strings only and has
 * no object storage.
 */
package com.zensatra.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensatra.sdk.core.SdkUi;

public class UserSpUtil {
    private static final String name = "JZUserId";
    /**
     * This is its own static handle, not shared with SpUtil, so each class opens its file on its
     * own first use.
     */
    private static SharedPreferences sp;

    public static String getString(String key) {
        if (sp == null) {
            sp = SdkUi.applicationContext(null).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        // Missing keys read as an empty string; the defValue overloads return the caller's default
        // instead.
        return sp.getString(key, "");
    }

    public static void remove(Context context, String key) {
        if (sp == null) {
            sp = SdkUi.applicationContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        sp.edit().remove(key).apply();
    }

    public static synchronized void saveString(String key, String value) {
        if (sp == null) {
            sp = SdkUi.applicationContext(null).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        // Synchronized like SpUtil's writers; apply() makes the value readable at once while the
        // disk write happens later.
        sp.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        if (sp == null) {
            sp = SdkUi.applicationContext(null).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sp.getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        if (sp == null) {
            sp = SdkUi.applicationContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sp.getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        if (sp == null) {
            sp = SdkUi.applicationContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sp.getString(key, defValue);
    }

}
