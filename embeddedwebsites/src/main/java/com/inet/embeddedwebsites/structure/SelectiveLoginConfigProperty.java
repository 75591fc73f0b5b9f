/*
 * Holds a user and group target selection for selective login as a configuration property of type
 * "SelectiveLogin". The constructor turns the stored JSON string into a TargetValue through
 * getValue and stores it, serialized again as JSON, as the property value. getValue parses the
 * string as a map from user-and-groups Type to a list of TargetEntry and treats null or empty
 * input as an empty map.
 */
package com.inet.embeddedwebsites.structure;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.usersandgroups.api.ui.TargetEntry;
import com.inet.usersandgroups.api.ui.TargetValue;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link ConfigProperty} which contains the target selection for selectivity
 */
@JsonData
public class SelectiveLoginConfigProperty extends ConfigProperty
{

    /**
     * The value is cast to String; a null value gives the TargetValue built from an empty map, and
     * the label argument is not passed to the superclass.
     */
    public SelectiveLoginConfigProperty( int sortid, String key, String label, Object value )
    {
        super( sortid, key, "SelectiveLogin", null, new Json().toJson( getValue( (String)value ) ), null, null );
    }

    /**
     * convert the value to a TargetValue
     * @param value the value as String
     * @return the TargetValue with the correct data
     */
    public static TargetValue getValue( String value )
    {
        // Starting with an empty map means null or "" skip parsing and still yield a usable
        // TargetValue.
        Map<com.inet.usersandgroups.api.ui.Type, List<TargetEntry>> map = new HashMap<>(); // process empty or null string
        if( value != null && !value.isEmpty() )
        {
            // The nested parameterized type tells the JSON parser to read the map keys as
            // com.inet.usersandgroups.api.ui.Type values and each map value as a list of
            // TargetEntry objects.
            map = new Json().fromJson( value,
                                                                                                    new JsonParameterizedType( Map.class,
                                                                                                                               new Type[]
                                                                                                                               {
                                                                                                                                   com.inet.usersandgroups.api.ui.Type.class,
                                                                                                                                   new JsonParameterizedType( List.class,
                                                                                                                                                              new Type[]
                                                                                                                                                              {
                                                                                                                                                                  TargetEntry.class
                                                                                                                                                              } )
                                                                                                                               } ) );
        }
        return TargetValue.getValue( map );
    }

}
