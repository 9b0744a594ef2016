package com.zensatra.sdk.utils.toast;

/**
 * Parameters of one toast, handed to IToastStrategy and IToastInterceptor.
 */
public class ToastParams {

    /**
     * Text to show.
     */
    public CharSequence text;
}
