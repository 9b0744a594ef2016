/*
 * Wraps the error code, message and detail in a Tencent UiError and passes it to the listener's
 * onError.
 */
package com.zensatra.sdk;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public final class UiErrorNotifier {
    public static void notifyError(int errorCode, String errorMessage, String errorDetail, IUiListener listener) {
        listener.onError(new UiError(errorCode, errorMessage, errorDetail));
    }
}
