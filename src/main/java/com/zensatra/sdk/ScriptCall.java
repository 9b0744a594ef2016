/*
 * Turns a JSON object's "name" string into calls. The string is split on semicolons, and a piece
 * is kept only when ParamType.fromName gives a type other than None. Each kept piece gets the
 * quoted, comma-separated arguments inside its outer parentheses as params. applyTid then stores a
 * tid pair through TidRecorder when a call's arguments are "tid" and two non-empty values.
 */
package com.zensatra.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ScriptCall {
    /**
     * Stays null when the name has no valid parenthesised argument list.
     */
    public String[] params;
    public String name;
    public ParamType type;

    public ScriptCall(String name) {
        this.name = name;
    }

    public ScriptCall(String name, ParamType paramType) {
        this.name = name;
        this.type = paramType;
    }

    public String getName() {
        return this.name;
    }

    public ParamType getType() {
        return this.type;
    }

    public String[] getParams() {
        return this.params;
    }

    public static List<ScriptCall> parseCalls(JSONObject json) {
        ArrayList<ScriptCall> calls = new ArrayList<>();
        if (json != null) {
            // A missing or empty "name" gives "", which splitCalls turns into null, so an empty
            // list is returned.
            String[] splitCalls = ScriptCall.splitCalls(json.optString("name", ""));
            if (splitCalls == null) {
                return calls;
            }
            for (int i = 0; i < splitCalls.length; i++) {
                ParamType paramType = ParamType.fromName(splitCalls[i]);
                if (paramType != ParamType.None) {
                    ScriptCall scriptCall = new ScriptCall(splitCalls[i], paramType);
                    scriptCall.params = ScriptCall.parseArguments(splitCalls[i]);
                    calls.add(scriptCall);
                }
            }
        }
        return calls;
    }

    public static String[] splitCalls(String scriptCallNames) {
        if (TextUtils.isEmpty(scriptCallNames)) {
            return null;
        }
        return scriptCallNames.split(";");
    }

    public static void applyTid(ScriptCall call) {
        String[] params = call.getParams();
        // Expects params already filled by parseArguments. A name such as x('tid','abc','123')
        // gives tid, abc and 123, which passes this check.
        if (params.length != 3 || !TextUtils.equals("tid", params[0])) {
            return;
        }
        TidRecorder tidRecorder = TidRecorder.getInstance(AppContextHolder.getInstance().getContext());
        if (TextUtils.isEmpty(params[1]) || TextUtils.isEmpty(params[2])) {
            return;
        }
        tidRecorder.saveTid(params[1], params[2]);
    }

    /**
     * Takes the text between the first '(' and the last ')' and splits it where a quote, optional
     * spaces, a comma, optional spaces and a quote meet. Any remaining single or double quotes are
     * then stripped from each piece. Unquoted f(a,b) stays one argument, "a,b", and f() gives one
     * empty string. Returns null when the bracket pair is missing or reversed.
     */
    public static String[] parseArguments(String scriptName) {
        List<String> paramArray = new ArrayList<>();
        int startIndex = scriptName.indexOf('(');
        int endIndex = scriptName.lastIndexOf(')');
        if (-1 == startIndex || -1 == endIndex || endIndex <= startIndex) {
            return null;
        }
        String paramsContent = scriptName.substring(startIndex + 1, endIndex);
        // A limit of -1 keeps trailing empty pieces, so the argument count matches the number of
        // separators plus one.
        String[] splitParams = paramsContent.split("' *, *'", -1);
        for (String word : splitParams) {
            paramArray.add(word.trim().replaceAll("'", "").replaceAll("\"", ""));
        }
        return paramArray.toArray(new String[0]);
    }
}
