// Stand-in for the host server's API: the persistence, as files under the data folder's persistence folder.
package com.inet.persistence;

public class Persistence {

    private static final Persistence INSTANCE = new Persistence();

    public static Persistence getInstance() {
        return INSTANCE;
    }

    public static Persistence getRecoveryEnabledInstance() {
        return INSTANCE;
    }

    public PersistenceEntry resolve( String path ) {
        return new PersistenceEntry( "" ).resolve( path );
    }
}
