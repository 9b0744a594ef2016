/*
 * Decodes Base64 text with Android's DEFAULT flags; malformed input throws
 * IllegalArgumentException.
 */
package com.zensatra.sdk;

import android.util.Base64;

public class Base64Util {
    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
