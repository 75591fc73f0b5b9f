// Stand-in for the host server's API: a list's row action and the dialog it opens, plain data.
package com.inet.config.structure.model;

import java.util.List;
import java.util.Map;

public class ConfigRowAction {

    private final ConfigAction action;

    private final String confirmation;

    private final ConfigCategory target;

    private final List<ConfigPropertyGroup> propertyGroups;

    private final Map<String, List<ConfigProperty>> properties;

    private final List<ConfigConditionAction> conditions;

    public ConfigRowAction( ConfigAction action, String confirmation, ConfigCategory target, List<ConfigPropertyGroup> propertyGroups,
                            Map<String, List<ConfigProperty>> properties, List<ConfigConditionAction> conditions ) {
        this.action = action;
        this.confirmation = confirmation;
        this.target = target;
        this.propertyGroups = propertyGroups;
        this.properties = properties;
        this.conditions = conditions;
    }
}
