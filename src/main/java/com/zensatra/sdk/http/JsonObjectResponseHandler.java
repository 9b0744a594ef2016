/*
 * Keeps the decoded-text callback abstract; no JSON parsing happens here.
 */
package com.zensatra.sdk.http;

public abstract class JsonObjectResponseHandler extends TextResponseHandler {
    @Override
    public abstract void onSuccess(String response);
}
