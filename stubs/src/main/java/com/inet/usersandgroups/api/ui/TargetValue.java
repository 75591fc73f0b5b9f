// Stand-in for the host server's API: the chosen receivers; its JSON is the map of type to entries.
package com.inet.usersandgroups.api.ui;

import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TargetValue extends HashMap<Type, List<TargetEntry>> {

    public static TargetValue getValue( Map<Type, List<TargetEntry>> entries ) {
        TargetValue value = new TargetValue();
        value.putAll( entries );
        return value;
    }

    /**
     * @param json the JSON of a TargetValue; null or empty for none
     * @return the ids of the receivers by type
     */
    public static Map<Type, Set<GUID>> getReceivers( String json ) {
        Map<Type, Set<GUID>> receivers = new HashMap<>();
        if( json == null || json.isEmpty() ) {
            return receivers;
        }
        Map<Type, List<TargetEntry>> entries = new Json().fromJson( json, new JsonParameterizedType( Map.class, new java.lang.reflect.Type[] {
            Type.class, new JsonParameterizedType( List.class, new java.lang.reflect.Type[] { TargetEntry.class } ) } ) );
        entries.forEach( ( type, list ) -> {
            Set<GUID> ids = receivers.computeIfAbsent( type, t -> new HashSet<>() );
            list.forEach( entry -> ids.add( entry.id ) );
        } );
        return receivers;
    }
}
