// Stand-in for the host server's API: a group of properties in a category, plain data.
package com.inet.config.structure.model;

public class ConfigPropertyGroup {

    private final int order;

    private final String key;

    public ConfigPropertyGroup( int order, String key ) {
        this.order = order;
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
