package com.zensatra.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the config asset's appInfo: AES/ECB/PKCS5Padding, the key being the UTF-8 bytes of the
 * given text (a 32-character MD5 hex gives AES-256), the cipher text standard Base64.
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
     * Returns the plain text, or null when the text cannot be decrypted with this key.
     */
    public static String decrypt(String base64Cipher, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(base64Cipher, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Util.logE("AES decrypt failed: " + e.getMessage());
            return null;
        }
    }
}
