package com.android.sns.sdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lenient reads from org.json: a missing key or a null object gives the default (null when none is
 * named), never an exception.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * Null for null, empty or non-JSON text.
     */
    public static JSONObject createJsonObj(String source) {
        if (source == null || source.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(source);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Pairs names and values by index; a null value is stored as "".
     */
    public static JSONObject createNewJson(String[] names, String[] values) {
        if (names == null || values == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < names.length && i < values.length; i++) {
                json.put(names[i], values[i] == null ? "" : values[i]);
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static Object getObjectFromArray(JSONArray array, int index) {
        return array == null ? null : array.opt(index);
    }

    public static int getInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    /**
     * "" when the key is missing; numbers come back as text.
     */
    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }

    /**
     * true only for JSON true or the text "true" (any case).
     */
    public static boolean getBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key, false);
    }

    public static double getDouble(JSONObject json, String key, double def) {
        return json == null ? def : json.optDouble(key, def);
    }

    /**
     * Null when the key holds no array.
     */
    public static String[] getStringArray(JSONObject json, String key) {
        ArrayList<String> list = getStringList(getJsonArray(json, key));
        return list == null ? null : list.toArray(new String[0]);
    }

    /**
     * Null for a null array.
     */
    public static ArrayList<String> getStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i, ""));
        }
        return list;
    }
}
