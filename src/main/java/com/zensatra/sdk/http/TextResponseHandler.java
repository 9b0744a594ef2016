package com.zensatra.sdk.http;

import java.io.UnsupportedEncodingException;

public abstract class TextResponseHandler extends ResponseHandler {
    public static final String UTF8_BOM = "\uFEFF";

    /**
     * Null data returns null. A leading U+FEFF byte-order mark is removed, so U+FEFF followed by
     * "{}" becomes "{}".
     */
    public static String getString(byte[] data) {
        try {
            String charset = "UTF-8";
            String stringBytes = data == null ? null : new String(data, charset);
            if (stringBytes != null && stringBytes.startsWith(UTF8_BOM)) {
                stringBytes = stringBytes.substring(1);
            }
            return stringBytes;
        } catch (UnsupportedEncodingException e) {
            // Unreachable in practice, because UTF-8 is always supported.
            return null;
        }
    }

    @Override
    public void onSuccess(byte[] response) {
        onSuccess(getString(response));
    }

    public abstract void onSuccess(String response);
}
