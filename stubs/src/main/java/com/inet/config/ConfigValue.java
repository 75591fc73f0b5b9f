// Stand-in for the host server's API: follows a configuration key: applies its current value when created and on every change.
package com.inet.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigValue<T> {

    private static final List<ConfigValue<?>> VALUES = new CopyOnWriteArrayList<>();

    private final ConfigKey key;

    private String value;

    public ConfigValue( ConfigKey key ) {
        this.key = key;
        VALUES.add( this );
        apply();
    }

    /**
     * @param strValue the current value: the stored one, else the key's default
     */
    protected void setValue( String strValue ) throws IllegalArgumentException {
        value = strValue;
    }

    private void apply() {
        String stored = new Configuration().get( key.getKey() );
        setValue( stored != null ? stored : key.getDefault() );
    }

    static void changed( String key ) {
        for( ConfigValue<?> configValue : VALUES ) {
            if( configValue.key.getKey().equals( key ) ) {
                configValue.apply();
            }
        }
    }
}
