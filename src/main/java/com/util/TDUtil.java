/*
 * Keeps an analytics record in memory. login sets the account id, setSuperProperties merges keys
 * into one shared JSON object, and event appends a record with the name, the account, the time and
 * a snapshot of those properties. Every method is synchronized on the class, and the getters
 * return copies, so callers cannot change the stored state.
 */
package com.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据分析（账号、公共属性、事件）。工程里没有分析 SDK，记录保存在这里。
 */
public class TDUtil {

    private static final String Tag = "TDUtil";

    private static String accountId;
    private static final JSONObject superProperties = new JSONObject();
    private static final List<JSONObject> events = new ArrayList<>();

    public static synchronized void login(String userId) {
        accountId = userId;
    }

    /**
     * @param params JSON 文本，键并入已有的公共属性
     */
    public static synchronized void setSuperProperties(String params) {
        try {
            // Invalid JSON is only logged and leaves the properties as they were; existing keys
            // are overwritten, e.g. {"a":1} merged with {"a":2,"b":3} gives {"a":2,"b":3}.
            JSONObject json = new JSONObject(params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                superProperties.put(key, json.get(key));
            }
        } catch (JSONException e) {
            Log.i(Tag, "setSuperProperties error: " + e.getMessage());
        }
    }

    /**
     * 记录事件：事件名、账号、时间和当时的公共属性
     */
    public static synchronized void event(String eventName) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            // Events recorded before login carry "".
            event.put("account_id", accountId == null ? "" : accountId);
            event.put("time", System.currentTimeMillis());
            // Copied through its text, so later merges do not change events that are already
            // recorded.
            event.put("properties", new JSONObject(superProperties.toString()));
            events.add(event);
        } catch (JSONException e) {
            Log.i(Tag, "event error: " + e.getMessage());
        }
    }

    public static synchronized String getAccountId() {
        return accountId;
    }

    public static synchronized JSONObject getSuperProperties() {
        try {
            return new JSONObject(superProperties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }
}
