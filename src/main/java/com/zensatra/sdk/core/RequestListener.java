package com.zensatra.sdk.core;

/**
 * Result callback of one server request or timer; message is the response body or a text to show.
 */
public interface RequestListener {
	void onResult(RequestResult result, String message);
}
