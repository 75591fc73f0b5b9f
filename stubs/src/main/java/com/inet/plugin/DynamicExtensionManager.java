// Stand-in for the host server's API: the registry of the extensions that plug-ins register and unregister.
package com.inet.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DynamicExtensionManager {

    private static final DynamicExtensionManager INSTANCE = new DynamicExtensionManager();

    private final Map<Class<?>, List<Object>> extensions = new ConcurrentHashMap<>();

    public static DynamicExtensionManager getInstance() {
        return INSTANCE;
    }

    public <T> void register( Class<T> type, T extension ) {
        extensions.computeIfAbsent( type, t -> new CopyOnWriteArrayList<>() ).add( extension );
    }

    public <T> void unregister( Class<T> type, T extension ) {
        extensions.getOrDefault( type, new ArrayList<>() ).remove( extension );
    }

    /**
     * @return the extensions registered for the type, in the order of registration
     */
    public <T> List<T> get( Class<T> type ) {
        List<T> list = new ArrayList<>();
        extensions.getOrDefault( type, new ArrayList<>() ).forEach( e -> list.add( type.cast( e ) ) );
        return list;
    }
}
