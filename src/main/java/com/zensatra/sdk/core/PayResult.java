package com.zensatra.sdk.core;

import com.zensatra.sdk.ResultParser;

import java.util.Map;

/**
 * Alipay result string "resultStatus={9000};memo={..};result={..}", read through ResultParser.
 * An unreadable string gives the cancelled status.
 */
public class PayResult {
    private final String resultStatus;
    private final String memo;

    public PayResult(String rawPayTaskResult) {
        Map<String, String> map = ResultParser.parseSafely(rawPayTaskResult);
        resultStatus = map.get(ResultParser.RESULT_STATUS);
        memo = map.get(ResultParser.MEMO);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
