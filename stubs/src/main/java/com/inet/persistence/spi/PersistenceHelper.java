// Stand-in for the host server's API: checks a name in persistence.
package com.inet.persistence.spi;

import com.inet.lib.util.IOFunctions;

public class PersistenceHelper {

    /**
     * @return the name with a leading slash
     * @throws IllegalArgumentException if the name leaves its folder with ".."
     */
    public static String checkName( String name ) {
        if( IOFunctions.isPathTraversal( name ) ) {
            throw new IllegalArgumentException( "Invalid name: " + name );
        }
        return "/" + name;
    }
}
