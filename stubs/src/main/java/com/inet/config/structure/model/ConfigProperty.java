// Stand-in for the host server's API: a configuration property, plain data.
package com.inet.config.structure.model;

public class ConfigProperty {

    private final int order;

    private final String key;

    private final String type;

    private final String label;

    private final String value;

    private final String description;

    private final String placeholder;

    public ConfigProperty( int order, String key, String type, String label, String value, String description, String placeholder ) {
        this.order = order;
        this.key = key;
        this.type = type;
        this.label = label;
        this.value = value;
        this.description = description;
        this.placeholder = placeholder;
    }
}
