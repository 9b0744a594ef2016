/*
 * Joins two strings; a null s1 throws, while a null s2 appends "null".
 */
package com.zensatra.sdk;

public final class StringConcat {

    public static String concat(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }
}
