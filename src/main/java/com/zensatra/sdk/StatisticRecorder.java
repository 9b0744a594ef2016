package com.zensatra.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the events and errors of one payment attempt and renders them as one report.
 */
public class StatisticRecorder {
    private final String packageName;
    private final List<String> events = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public StatisticRecorder(Context context) {
        packageName = context.getPackageName();
    }

    public synchronized void addEvent(String type, String name, String value, String extra) {
        events.add(type + "," + name + "," + value + "," + extra);
    }

    public void addEvent(String type, String name, String value) {
        addEvent(type, name, value, "-");
    }

    public void addError(String type, String name, Throwable th) {
        addError(type, name, th, "-");
    }

    public synchronized void addError(String type, String name, Throwable th, String extra) {
        errors.add(type + "," + name + "," + ErrorUtil.describe(th) + "," + extra);
    }

    /**
     * Same job as addError(String, String, Throwable).
     */
    public void record(String type, String name, Throwable th) {
        addError(type, name, th);
    }

    /**
     * One line of header (tag, package, time), then one line per event and per error.
     */
    public synchronized String buildReport(String tag) {
        StringBuilder report = new StringBuilder();
        report.append(tag).append(',').append(packageName).append(',').append(System.currentTimeMillis());
        for (String event : events) {
            report.append("\nevent,").append(event);
        }
        for (String error : errors) {
            report.append("\nerror,").append(error);
        }
        return report.toString();
    }
}
