package com.obmenia.sdk.net.utilss.mapping;

import java.lang.reflect.Type;

/**
 * The Java type a parsed JSON value is mapped onto.
 */
public class TypeDescriptor {

    /**
     * May be a ParameterizedType, so a generic target such as List<T> keeps its element type.
     */
    private final Type type;

    public TypeDescriptor(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
