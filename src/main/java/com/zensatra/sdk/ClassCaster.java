package com.zensatra.sdk;

import com.google.gson.internal.Primitives;

/**
 * Gives the class whose cast() turns a parsed object into the bean: primitive types become their
 * wrapper class, as Gson does in fromJson(String, Class).
 */
public final class ClassCaster {

    public static <T> Class<T> classOf(Class<T> type) {
        return Primitives.wrap(type);
    }
}
