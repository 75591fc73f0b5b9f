// Stand-in for the host server's API: a property whose value is chosen from entries, plain data.
package com.inet.config.structure.model;

import java.util.List;

public class SelectConfigProperty extends ConfigProperty {

    private final List<LocalizedKey> entries;

    public SelectConfigProperty( int order, String key, String type, String label, String value, String placeholder, List<LocalizedKey> entries ) {
        super( order, key, type, label, value, null, placeholder );
        this.entries = entries;
    }
}
