// Stand-in for the host server's API: a named permission.
package com.inet.permissions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Permission {

    private static final Map<String, Permission> PERMISSIONS = new ConcurrentHashMap<>();

    private final String name;

    private Permission( String name ) {
        this.name = name;
    }

    public static Permission valueOfExistingOrCreate( String name ) {
        return PERMISSIONS.computeIfAbsent( name, Permission::new );
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
