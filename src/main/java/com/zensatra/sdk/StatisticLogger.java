/*
 * Keeps one shared StatisticRecorder in a static field. init creates it if absent, and the log
 * methods add errors and events to it, silently dropping them when no recorder exists.
 * flushRecords builds a report with the given tag, saves it on a new thread and clears the field,
 * so the next init starts a fresh recorder. recordEvent bypasses the shared recorder and saves a
 * one-event report right away.
 */
package com.zensatra.sdk;

import android.content.Context;

public class StatisticLogger {
    public static final String RECORD_NAME = "alipay_cashier_statistic_record";
    public static StatisticRecorder recorder;

    /**
     * Synchronized on the class, so when two flushes race only one sees the recorder and saves it;
     * the other finds null.
     */
    public static synchronized void flushRecords(Context context, String tag) {
        StatisticRecorder statisticRecorder = recorder;
        if (statisticRecorder == null) {
            return;
        }
        saveInBackground(context, statisticRecorder.buildReport(tag));
        recorder = null;
    }

    public static void recordEvent(Context context, String type, String name, String value) {
        if (context == null) {
            return;
        }
        try {
            StatisticRecorder statisticRecorder = new StatisticRecorder(context);
            statisticRecorder.addEvent(type, name, value, "-");
            saveInBackground(context, statisticRecorder.buildReport(""));
        } catch (Throwable th) {
        }
    }

    /**
     * Does nothing while a recorder exists; once flushRecords clears it, the next call creates a
     * new one.
     */
    public static void init(Context context) {
        if (recorder != null) {
            return;
        }
        recorder = new StatisticRecorder(context);
    }

    /**
     * Each call starts its own thread running SaveTask with the report.
     */
    public static void saveInBackground(Context context, String report) {
        new Thread(new SaveTask(context, report)).start();
    }

    /**
     * Uses the exception's simple class name as the error name; a null exception is ignored.
     */
    public static void logException(final String type, final Throwable e) {
        StatisticRecorder statisticRecorder = recorder;
        if (statisticRecorder == null || e == null) {
            return;
        }
        statisticRecorder.addError(type, e.getClass().getSimpleName(), e);
    }

    public static void logErrorWithExtra(String type, String name, Throwable throwable, String extra) {
        StatisticRecorder statisticRecorder = recorder;
        if (statisticRecorder == null) {
            return;
        }
        statisticRecorder.addError(type, name, throwable, extra);
    }

    public static void logError(String type, String name, Throwable throwable) {
        StatisticRecorder statisticRecorder = recorder;
        if (statisticRecorder == null) {
            return;
        }
        statisticRecorder.addError(type, name, throwable);
    }

    public static void logEvent(String type, String name, String value) {
        StatisticRecorder statisticRecorder = recorder;
        if (statisticRecorder == null) {
            return;
        }
        statisticRecorder.addEvent(type, name, value);
    }
}
