// Stand-in for the host server's API: a configuration category, plain data.
package com.inet.config.structure.model;

public class ConfigCategory {

    private final int order;

    private final String key;

    private final String label;

    private final String iconKey;

    public ConfigCategory( int order, String key, String label, String iconKey ) {
        this.order = order;
        this.key = key;
        this.label = label;
        this.iconKey = iconKey;
    }

    public String getKey() {
        return key;
    }
}
