// Stand-in for the host server's API: a plug-in's part of the configuration structure.
package com.inet.config.structure.provider;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;

import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

public interface ConfigStructureProvider {

    void addGroupsTo( Set<ConfigGroup> groups, boolean advanced, ConfigStructureSettings settings );

    void addCategoriesTo( Set<ConfigCategory> categories, String groupKey, boolean advanced, ConfigStructureSettings settings );

    URL getCategoryIcon( String categoryKey );

    void addPropertyGroupsTo( Set<ConfigPropertyGroup> propertyGroups, String categoryKey, boolean advanced, ConfigStructureSettings settings );

    void addPropertiesTo( Set<ConfigProperty> properties, String propertyGroupKey, boolean advanced, ConfigStructureSettings settings );

    void validate( String key, ArrayList<ConfigValidationMsg> messages, ArrayList<ConfigConditionAction> actions, ConfigStructureSettings settings );

    ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings );
}
