// Stand-in for the host server's API: an action with its label, plain data.
package com.inet.config.structure.model;

public class ConfigAction {

    private final String key;

    private final String label;

    public ConfigAction( String key, String label ) {
        this.key = key;
        this.label = label;
    }
}
