/*
 * Gates Android debug and error logging behind one static flag, off until setDebugEnabled(true) is
 * called; both log methods build the tag from a fixed "CMCC-SDK:" label plus the caller's tag, and
 * log nothing while the flag is false.
 */
package com.cmic.gen.sdk.log;

import android.util.Log;

import com.zensatra.sdk.StringConcat;

public class SdkLogger {
    private static boolean debugEnabled;
    private static final SdkLogger instance;

    static {
        SdkLogger.debugEnabled = false;
        instance = new SdkLogger();
    }

    public static void setDebugEnabled(boolean value) {
        SdkLogger.debugEnabled = value;
    }

    public static void logDebug(String tag, String logContent) {
        if(SdkLogger.debugEnabled) {
            // String.valueOf turns a null message into the text "null" rather than passing null to
            // Log.
            Log.d(StringConcat.concat("CMCC-SDK:", tag), String.valueOf(logContent));
        }
    }

    public static void logError(String tag, String logContent) {
        if(SdkLogger.debugEnabled) {
            Log.e(StringConcat.concat("CMCC-SDK:", tag), String.valueOf(logContent));
        }
    }
}
