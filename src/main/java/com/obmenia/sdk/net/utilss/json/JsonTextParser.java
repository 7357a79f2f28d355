package com.obmenia.sdk.net.utilss.json;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Parses JSON text into a Gson tree (JsonElement).
 */
public class JsonTextParser {

    public JsonTextParser() {
    }

    /**
     * @throws IllegalArgumentException if the text is not JSON
     */
    public Object parse(String json) {
        try {
            // Returns a JsonElement typed as Object; JsonObjectConverter casts it back.
            return JsonParser.parseString(json);
        } catch (JsonParseException e) {
            // The cause is kept, and callers see one unchecked exception type.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
