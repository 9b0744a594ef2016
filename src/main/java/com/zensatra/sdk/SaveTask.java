package com.zensatra.sdk;

import android.content.Context;

/**
 * Stores one statistic report in the private preferences file StatisticLogger.RECORD_NAME; the
 * newest report replaces the one before.
 */
public class SaveTask implements Runnable {
    private final Context context;
    private final String report;

    public SaveTask(Context context, String report) {
        this.context = context;
        this.report = report;
    }

    @Override
    public void run() {
        context.getSharedPreferences(StatisticLogger.RECORD_NAME, Context.MODE_PRIVATE).edit().putString("report", report).commit();
    }
}
