// Stand-in for the host server's API: JSON reading and writing, done by Gson.
package com.inet.lib.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.inet.id.GUID;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class Json {

    private static final Gson GSON = new GsonBuilder().registerTypeAdapter( GUID.class, new TypeAdapter<GUID>() {

        @Override
        public void write( JsonWriter out, GUID value ) throws IOException {
            out.value( value == null ? null : value.toString() );
        }

        @Override
        public GUID read( JsonReader in ) throws IOException {
            if( in.peek() == JsonToken.NULL ) {
                in.nextNull();
                return null;
            }
            return new GUID( in.nextString() );
        }
    } ).create();

    public <T> T fromJson( String json, Type type ) {
        return GSON.fromJson( json, type );
    }

    /**
     * @param mapping not needed by this host
     */
    public <T> T fromJson( String json, Type type, Map<String, String> mapping ) {
        return fromJson( json, type );
    }

    /**
     * Reads a map of the given map class with the given key and value classes.
     */
    public <T> T fromJson( String json, Class<?> mapClass, Class<?> keyClass, Class<?> valueClass ) {
        return fromJson( json, new JsonParameterizedType( mapClass, new Type[] { keyClass, valueClass } ) );
    }

    public String toJson( Object value ) {
        return GSON.toJson( value );
    }
}
