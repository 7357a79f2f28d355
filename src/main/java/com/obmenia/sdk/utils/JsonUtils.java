/*
 * Thin wrappers over one shared Gson instance that turn objects into JSON text and back, logging
 * and returning null instead of throwing when Gson reports a syntax error.
 */
package com.obmenia.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JsonUtils {

    private static Gson gson = new Gson();

    private JsonUtils() { }

    public static String toJson(Object data) {
        if (data == null) {
            // A null object is written as the JSON literal null through JsonNull.
            return gson.toJson(JsonNull.INSTANCE);
        }
        try {
            return gson.toJson(data);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on malformed JSON.
     */
    public static <T> T fromJson(String result, Class<T> clz) {
        try {
            return gson.fromJson(result, (Type) clz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Untyped variant for generic types described by a Type; the caller must cast the result.
     */
    public static Object fromJson(String result, Type type) {
        try {
            return gson.fromJson(result, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
