package com.valrivik.utils.okhttp;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson mGson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return mGson.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return mGson.toJson(obj);
    }

    /**
     * The value under key as a string (an object or array as its JSON text); "" when the json is
     * not an object or has no such key or a null.
     */
    public static String getJsonString(String json, String key) {
        try {
            JSONObject obj = new JSONObject(json);
            return obj.isNull(key) ? "" : obj.optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The object under key; an empty object when there is none.
     */
    public static JSONObject getJsonObject(String json, String key) {
        try {
            JSONObject obj = new JSONObject(json).optJSONObject(key);
            return obj != null ? obj : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * The array under key, or null.
     */
    public static JSONArray getJsonArray(String json, String key) {
        try {
            return new JSONObject(json).optJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }
}
