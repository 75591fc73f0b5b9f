// Stand-in for the host server's API: a property that lists items with row actions, plain data.
package com.inet.config.structure.model;

import java.util.List;

public class ItemListConfigProperty extends ConfigProperty {

    private final List<?> items;

    private final String actionsLabel;

    private final ConfigRowAction[] rowActions;

    public ItemListConfigProperty( int order, String key, String type, List<?> items, String actionsLabel, ConfigRowAction[] rowActions ) {
        super( order, key, type, null, null, null, null );
        this.items = items;
        this.actionsLabel = actionsLabel;
        this.rowActions = rowActions;
    }
}
