package com.zensatra.sdk;

public final class TextJoiner {

    /**
     * Appends a then b to sb and returns the whole text. A null argument appends "null".
     */
    public static String join(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
