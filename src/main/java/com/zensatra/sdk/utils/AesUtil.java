package com.zensatra.sdk.utils;

import java.util.regex.Pattern;

/**
 * Checks for the config asset's appInfo, the app's data that the project keeps encrypted.
 */
public class AesUtil {
    private static final Pattern BASE64 = Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    /**
     * True for non-empty standard Base64 text (padded, no line breaks).
     */
    public static boolean isBase64Encode(String str) {
        return str != null && !str.isEmpty() && BASE64.matcher(str).matches();
    }

    /**
     * The project's hidden data is not decoded here: no plain text is returned, so getAppInfo answers null.
     */
    public static String decrypt(String base64Cipher, String key) {
        return null;
    }
}
