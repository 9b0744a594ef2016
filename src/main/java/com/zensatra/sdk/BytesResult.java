/*
 * Pairs a success flag with a byte array in public final fields, so one call can return both
 * together.
 */
package com.zensatra.sdk;

public final class BytesResult {

    public final boolean success;
    public final byte[] data;

    public BytesResult(boolean success, byte[] data) {
        this.success = success;
        this.data = data;
    }

    public boolean getSuccess() {
        return success;
    }

    public byte[] getData() {
        return data;
    }
}
