package com.zensatra.sdk;

public abstract class DisplayableResult {
    private final ResultType type;

    public DisplayableResult(ResultType type) {
        this.type = type;
    }

    public final ResultType getType() {
        return type;
    }

    /**
     * Final, so printing any result always shows getDisplayResult().
     */
    @Override
    public final String toString() {
        return getDisplayResult();
    }

    public abstract String getDisplayResult();

    /**
     * Skips null or empty strings. A newline goes only between entries, never before the first.
     */
    public static void maybeAppend(String str, StringBuilder parcel) {
        if (str == null || str.isEmpty()) {
            return;
        }
        if (parcel.length() > 0) {
            parcel.append('\n');
        }
        parcel.append(str);
    }

    /**
     * A null array adds nothing. Null or empty elements are skipped one by one.
     */
    public static void maybeAppend(String[] array, StringBuilder parcel) {
        if (array == null) {
            return;
        }
        for (String str : array) {
            maybeAppend(str, parcel);
        }
    }
}
