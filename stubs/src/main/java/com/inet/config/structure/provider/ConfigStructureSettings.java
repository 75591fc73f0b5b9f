// Stand-in for the host server's API: the field values of one configuration request.
package com.inet.config.structure.provider;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;

import java.util.Map;
import java.util.Properties;

public class ConfigStructureSettings {

    private final Properties values = new Properties();

    /**
     * @param values the request's field values, or changed configuration values, by key
     */
    public ConfigStructureSettings( Map<String, String> values ) {
        this.values.putAll( values );
    }

    public Properties getValues() {
        return values;
    }

    public String getChangedValue( String key ) {
        return values.getProperty( key );
    }

    /**
     * @return the changed value, else the stored value, else the key's default
     */
    public String getValue( ConfigKey key ) {
        String value = getChangedValue( key.getKey() );
        if( value == null ) {
            value = new Configuration().get( key.getKey() );
        }
        return value != null ? value : key.getDefault();
    }

    public void save( ConfigKey key, String value ) {
        new Configuration().put( key.getKey(), value );
    }
}
