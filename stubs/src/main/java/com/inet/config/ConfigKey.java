// Stand-in for the host server's API: a configuration key with its default value.
package com.inet.config;

public class ConfigKey {

    /**
     * The key under which a backup stores configuration values.
     */
    public static final ConfigKey BACKUP_DEFINITIONS = new ConfigKey( "backupdefinitions", null, String.class );

    private final String key;

    private final String defaultValue;

    public ConfigKey( String key, String defaultValue, Class<?> type ) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDefault() {
        return defaultValue;
    }
}
