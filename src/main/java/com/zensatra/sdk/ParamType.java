package com.zensatra.sdk;

/**
 * Type of a ScriptCall, found from the name before '('. A name with no constant is None.
 */
public enum ParamType {
    None;

    public static ParamType fromName(String call) {
        if (call == null) {
            return None;
        }
        int end = call.indexOf('(');
        String name = (end < 0 ? call : call.substring(0, end)).trim();
        for (ParamType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return None;
    }
}
