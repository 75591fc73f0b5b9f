// Stand-in for the host server's API: a generic type, such as List of a class, for reading JSON.
package com.inet.lib.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonParameterizedType implements ParameterizedType {

    private final Class<?> raw;

    private final Type[] args;

    public JsonParameterizedType( Class<?> raw, Type[] args ) {
        this.raw = raw;
        this.args = args;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
