// Stand-in for the host server's API: a value with its translated label, plain data.
package com.inet.config.structure.model;

public class LocalizedKey {

    private final String key;

    private final String label;

    public LocalizedKey( String key, String label ) {
        this.key = key;
        this.label = label;
    }
}
