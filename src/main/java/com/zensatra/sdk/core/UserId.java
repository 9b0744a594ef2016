/*
 * Reads and resets a stored user id, guest flag and login code kept in one private
 * SharedPreferences file. Every method reopens the preferences by name, so values written to the
 * same file and keys by other code are always seen. Nothing here writes non-empty values.
 */
package com.zensatra.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

public class UserId {

    /**
     * The file name and the user-id key are the same string; a file and a key live in separate
     * namespaces.
     */
    private static final String PREFS_NAME = "JZUserId";
    private static final String USERID_FIELD_NAME = "JZUserId";
    private static final String GUEST_FIELD_NAME = "JZGuest";
    private static final String LOGIN_CODE_FIELD_NAME = "JZLoginCode";

    private Context context = null;

    public UserId(Context ctx) {
        context = SdkUi.applicationContext(ctx);
    }

    /**
     * Overwrites the three keys with empty or false values instead of removing them, so the
     * getters return the same results as for a never-written file; apply() commits to disk
     * asynchronously, but reads in this process see the new values at once.
     */
    public void cleanUserId() {
        SharedPreferences mSettings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(USERID_FIELD_NAME, "");
        editor.putBoolean(GUEST_FIELD_NAME, false);
        editor.putString(LOGIN_CODE_FIELD_NAME, "");
        editor.apply();
    }

    public String getLoginCode() {
        SharedPreferences mSettings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An empty string, never null, comes back when nothing was stored.
        return mSettings.getString(LOGIN_CODE_FIELD_NAME, "");
    }

    public String getUserId() {
        SharedPreferences mSettings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mSettings.getString(USERID_FIELD_NAME, "");
    }

    public boolean isGuest() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(GUEST_FIELD_NAME, false);
    }
}
