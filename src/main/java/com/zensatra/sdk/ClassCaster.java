package com.zensatra.sdk;

import com.google.gson.internal.Primitives;

/**
 * Gives the class whose cast() turns a parsed object into the bean: primitive types become their
 * wrapper class, as Gson does in fromJson(String, Class). Both names do the same.
 */
public final class ClassCaster {

    public static <T> Class<T> classOf(Class<T> type) {
        return Primitives.wrap(type);
    }

    public static <T> Class<T> wrap(Class<T> type) {
        return classOf(type);
    }
}
