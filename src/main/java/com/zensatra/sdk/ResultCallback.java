/*
 * Receives one PatternPoint result through its single onResult method.
 */
package com.zensatra.sdk;

public interface ResultCallback {
    void onResult(PatternPoint pattern);
}
