// Stand-in for the host server's API: a validation message for a field, plain data.
package com.inet.config.structure.model;

import com.inet.config.ConfigKey;

public class ConfigValidationMsg {

    public enum Type {
        Invalid
    }

    private final Type type;

    private final String msg;

    private final String key;

    public ConfigValidationMsg( Type type, String msg, String key ) {
        this.type = type;
        this.msg = msg;
        this.key = key;
    }

    public ConfigValidationMsg( Type type, String msg, ConfigKey key ) {
        this( type, msg, key.getKey() );
    }
}
