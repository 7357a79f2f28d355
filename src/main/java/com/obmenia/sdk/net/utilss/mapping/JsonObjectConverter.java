package com.obmenia.sdk.net.utilss.mapping;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Maps the tree from JsonTextParser onto the described type.
 */
public class JsonObjectConverter {

    private static final Gson gson = new Gson();

    public static Object convert(TypeDescriptor type, Object parsedJson) {
        // parsedJson must be a JsonElement from JsonTextParser; any other object throws
        // ClassCastException.
        return gson.fromJson((JsonElement) parsedJson, type.getType());
    }
}
