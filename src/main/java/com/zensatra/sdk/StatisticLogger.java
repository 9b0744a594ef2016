package com.zensatra.sdk;

import android.content.Context;

/**
 * Static holder for one shared recorder. Logging is ignored before init and after flushRecords
 * clears it.
 */
public class StatisticLogger {
    public static final String RECORD_NAME = "alipay_cashier_statistic_record";
    public static StatisticRecorder recorder;

    /**
     * Builds the report, saves it on a new thread, and drops the recorder so the next init starts
     * a new one.
     */
    public static synchronized void flushRecords(Context context, String str) {
        StatisticRecorder statisticRecorder = recorder;
        if (statisticRecorder == null) {
            return;
        }
        saveInBackground(context, statisticRecorder.buildReport(str));
        recorder = null;
    }

    /**
     * Uses its own recorder, so it works without init. Any failure is swallowed.
     */
    public static void recordEvent(Context context, String str, String str2, String str3) {
        if (context == null) {
            return;
        }
        try {
            StatisticRecorder statisticRecorder = new StatisticRecorder(context);
            statisticRecorder.addEvent(str, str2, str3, "-");
            saveInBackground(context, statisticRecorder.buildReport(""));
        } catch (Throwable th) {
        }
    }

    public static void init(Context context) {
        // An existing recorder is kept.
        if (recorder != null) {
            return;
        }
        recorder = new StatisticRecorder(context);
    }

    public static void saveInBackground(Context context, String str) {
        // Each call starts a new thread.
        new Thread(new SaveTask(context, str)).start();
    }

    public static void logException(final String str, final Throwable e) {
        StatisticRecorder statisticRecorder = recorder;
        if (statisticRecorder == null || e == null) {
            return;
        }
        statisticRecorder.addError(str, e.getClass().getSimpleName(), e);
    }

    public static void logErrorWithExtra(String firstString, String secondString, Throwable throwable, String thirdString) {
        StatisticRecorder statisticRecorder = recorder;
        if (statisticRecorder == null) {
            return;
        }
        statisticRecorder.addError(firstString, secondString, throwable, thirdString);
    }

    public static void logError(String firstString, String secondString, Throwable throwable) {
        StatisticRecorder statisticRecorder = recorder;
        if (statisticRecorder == null) {
            return;
        }
        statisticRecorder.addError(firstString, secondString, throwable);
    }

    public static void logEvent(String firstString, String secondString, String thirdString) {
        StatisticRecorder statisticRecorder = recorder;
        if (statisticRecorder == null) {
            return;
        }
        statisticRecorder.addEvent(firstString, secondString, thirdString);
    }
}
