package com.zensatra.sdk;

/**
 * Status code and memo of an Alipay result string.
 */
public enum ResultStatus {
    CANCELED(6001, "用户取消");

    public final int code;
    public final String memo;

    ResultStatus(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    /**
     * Null for a code with no constant.
     */
    public static ResultStatus fromCode(int code) {
        for (ResultStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
