package com.zensatra.sdk;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Binds JSON text to a bean through Gson; field names are the JSON keys.
 */
public class JsonParser {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
