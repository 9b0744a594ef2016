/*
 * Turns the raw response bytes into UTF-8 text, drops a leading byte order mark, and passes the
 * result to a string callback.
 */
package com.zensatra.sdk.http;

import java.io.UnsupportedEncodingException;

public abstract class TextResponseHandler extends ResponseHandler {
    public static final String UTF8_BOM = "\uFEFF";

    public static String getString(byte[] data) {
        try {
            // Null data gives null text, which is passed on to onSuccess(String) as is.
            String text = data == null ? null : new String(data, "UTF-8");
            if (text != null && text.startsWith(UTF8_BOM)) {
                text = text.substring(1);
            }
            return text;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public void onSuccess(byte[] response) {
        onSuccess(getString(response));
    }

    public abstract void onSuccess(String response);
}
