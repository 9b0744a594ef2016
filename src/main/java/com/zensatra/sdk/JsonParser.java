package com.zensatra.sdk;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Binds JSON text to a bean through Gson; field names are the JSON keys. Both names do the same.
 */
public class JsonParser {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T parse(String json, Type type) {
        return fromJson(json, type);
    }
}
