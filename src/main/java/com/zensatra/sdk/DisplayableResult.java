/*
 * Base for results that have a ResultType and render as text; toString is final and always returns
 * getDisplayResult. The maybeAppend helpers join strings with newlines and skip null or empty
 * ones.
 */
package com.zensatra.sdk;

public abstract class DisplayableResult {
    private final ResultType type;

    public DisplayableResult(ResultType type) {
        this.type = type;
    }

    public final ResultType getType() {
        return type;
    }

    @Override
    public final String toString() {
        return getDisplayResult();
    }

    public abstract String getDisplayResult();

    public static void maybeAppend(String str, StringBuilder result) {
        if (str == null || str.isEmpty()) {
            return;
        }
        // The separator goes only between entries: "a", "" and "b" give "a\nb", with no leading or
        // blank lines.
        if (result.length() > 0) {
            result.append('\n');
        }
        result.append(str);
    }

    public static void maybeAppend(String[] array, StringBuilder result) {
        if (array == null) {
            return;
        }
        for (String str : array) {
            maybeAppend(str, result);
        }
    }
}
