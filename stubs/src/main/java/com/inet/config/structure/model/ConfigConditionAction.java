// Stand-in for the host server's API: what the dialog does with a property while a condition holds, plain data.
package com.inet.config.structure.model;

import com.inet.config.structure.provider.ConditionGenerator;

public class ConfigConditionAction {

    private final String action;

    private final String key;

    private final ConditionGenerator.Condition condition;

    public ConfigConditionAction( String action, String key, ConditionGenerator.Condition condition ) {
        this.action = action;
        this.key = key;
        this.condition = condition;
    }
}
