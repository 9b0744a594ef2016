package com.zensatra.sdk;

public class ErrorUtil {
    /**
     * Class name and message, e.g. "java.io.IOException: timeout"; "" for null.
     */
    public static String describe(Throwable th) {
        return th == null ? "" : th.toString();
    }
}
