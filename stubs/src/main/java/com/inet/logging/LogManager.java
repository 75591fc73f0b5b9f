// Stand-in for the host server's API: hands out named loggers.
package com.inet.logging;

public class LogManager {

    public static Logger getLogger( String name ) {
        return new Logger( name );
    }
}
