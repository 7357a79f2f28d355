package com.obmenia.sdk.net.utilss.mapping;

import com.google.gson.Gson;

/**
 * Maps a value tree from JsonTextParser (Map/List/String/Number/Boolean) onto the described type.
 */
public class JsonObjectConverter {

    private static final Gson gson = new Gson();

    public static Object convert(TypeDescriptor type, Object parsedJson) {
        return gson.fromJson(gson.toJsonTree(parsedJson), type.getType());
    }
}
