/*
 * Turns result strings made of key={value} entries joined by ';' into a map. parseSafely falls
 * back to a canceled-status map when parsing throws.
 */
package com.zensatra.sdk;

import java.util.HashMap;
import java.util.Map;

public class ResultParser {
    public static final String RESULT = "result";
    public static final String RESULT_STATUS = "resultStatus";
    public static final String MEMO = "memo";

    /**
     * Returns the text between the first key={ and the last '}'; for "memo={ok}" and key "memo"
     * that is "ok".
     */
    public static String extractField(String s, String key) {
        String mark = Strings.concat(key, "={");
        int start = s.indexOf(mark);
        int end = s.lastIndexOf("}");
        return s.substring(start + mark.length(), end);
    }

    // Parses entries of the form key={value} separated by ';'
    public static Map<String, String> parseResult(String s) {
        // Each entry is passed to extractField on its own, so the last '}' is that entry's closer;
        // "resultStatus={9000};memo={}" gives resultStatus "9000" and memo "".
        String[] kvList = s.split(";");
        Map<String, String> result = new HashMap<>();
        for (String kv : kvList) {
            int end = kv.indexOf("={");
            String key = kv.substring(0, end);
            result.put(key, extractField(kv, key));
        }
        return result;
    }

    public static Map<String, String> parseSafely(String s) {
        // The fallback is built up front; an entry without "={" makes substring throw, and the
        // error is recorded under "biz" / "FormatResultEx" when a recorder is set.
        Map<String, String> result = cancelledResult();
        try {
            return parseResult(s);
        } catch (Throwable th) {
            StatisticRecorder logger = StatisticLogger.recorder;
            if (logger != null) {
                logger.record("biz", "FormatResultEx", th);
            }
            return result;
        }
    }

    public static Map<String, String> cancelledResult() {
        // Status comes from the CANCELED code, and the result field is left as an empty string.
        ResultStatus status = ResultStatus.fromCode(ResultStatus.CANCELED.code);
        Map<String, String> result = new HashMap<>();
        result.put(RESULT_STATUS, Integer.toString(status.code));
        result.put(MEMO, status.memo);
        result.put(RESULT, "");
        return result;
    }
}
