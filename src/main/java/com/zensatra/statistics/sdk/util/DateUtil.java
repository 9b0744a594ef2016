/*
 * Formats dates with the default locale and converts them to epoch seconds.
 */
package com.zensatra.statistics.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * e.g. format(date, "yyyy-MM-dd HH:mm:ss")
     */
    public static String format(Date date, String pattern) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 时间戳，单位秒（毫秒放不进 int）
     */
    public static Long dateToStamp(Date date) {
        return date.getTime() / 1000;
    }
}
